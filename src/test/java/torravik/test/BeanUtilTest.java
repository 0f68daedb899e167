/*
 * Android test case with one empty test method that checks nothing.
 */
package torravik.test;

import android.test.AndroidTestCase;

public class BeanUtilTest extends AndroidTestCase{
	  
	  public void test(){
		  
	  }
}
