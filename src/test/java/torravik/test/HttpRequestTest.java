/*
 * Sends two form arguments by POST through ZDevHttpUtil to a local server and prints the returned
 * string, without asserting anything about it.
 */
package torravik.test;

import android.test.AndroidTestCase;

import com.lanrilor.net.util.ZDevHttpUtil;

import java.util.HashMap;
import java.util.Map;

public class HttpRequestTest extends AndroidTestCase{
	 public void doGetTest(){
			Map<String,String> args = new HashMap<String, String>();
			args.put("id", "7758");
			args.put("name", "fuck you");
			String data = ZDevHttpUtil.doPostByURL("http://192.168.1.19:8080/FramWorkTest/servlet/TestHttp", args);
			System.out.println("the data:"+data);
	    }
}
