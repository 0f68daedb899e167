/*
 * Second step of registration: checks that an owner name and a four-character ID card suffix were
 * entered. It then passes them to RegisterThreeActivity, together with the chosen identity type
 * and the numberId received from the previous screen.
 */
package com.belvirix.bbk.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvirix.longxing.R;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.util.ZDevStringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 注册验证
 * 
 */
public class RegisterTwoActivity extends ZDevActivity {

	@BindID(id = R.id.head_return)
	private Button head_return;

	@BindID(id = R.id.head_title)
	private TextView head_title;

	@BindID(id = R.id.yz_name)
	private EditText yz_name;

	@BindID(id = R.id.yz_idcard)
	private EditText yz_idcard;

	@BindID(id = R.id.next_btn)
	private Button next_btn;
	
	@BindID(id = R.id.selects_pinner)
	private Spinner selects_pinner;
	
	/**
	 * Spinner labels; the selected position, not the label, is what gets forwarded as userTypeId.
	 */
	private List<String> identityList = new ArrayList<String>();
	private String numberId;
	@Override
	public int initLayoutView() {
		return R.layout.activity_register_two;
	}

	@Override
	public void initData() {
		head_title.setText("注册");
		// Requires the starting Intent to carry extras with a "numberId" string; it is stored
		// untouched and only forwarded in the next-step Intent.
		numberId = getIntent().getExtras().getString("numberId");
		initSpinner();
	}
	public void initSpinner(){
		identityList.add("业主");
		identityList.add("业主家属");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, identityList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		selects_pinner.setAdapter(adapter);
	}

	@Override
	public void initViewListener() {
		head_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		next_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first failure: empty name, then empty ID
				// suffix, then wrong length, each with its own toast.
				if(ZDevStringUtils.isEmpty(yz_name.getText().toString())){
					NewDataToast.makeText(RegisterTwoActivity.this, "业主姓名不能为空").show();
	       			return;
				}else if(ZDevStringUtils.isEmpty(yz_idcard.getText().toString())){
					NewDataToast.makeText(RegisterTwoActivity.this,"身份证后4位不能为空" ).show();
	       			return;
				}else if(yz_idcard.getText().toString().length()!=4){
					NewDataToast.makeText(RegisterTwoActivity.this,"输入不合法" ).show();
	       			return;
				}else{
					Intent intent = new Intent(RegisterTwoActivity.this,RegisterThreeActivity.class);
					intent.putExtra("rUserName", yz_name.getText().toString())
					      .putExtra("idCardLast4", yz_idcard.getText().toString())
					      .putExtra("numberId", numberId)
					      .putExtra("userTypeId",selects_pinner.getSelectedItemPosition()+"");
					startActivity(intent);
				}
			}
		});
	}

}
