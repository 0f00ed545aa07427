/*
 * Holds one Facebook activity's reward setup, filled by parseJson. Each reward is a map with
 * title, content and num kept as strings. The object also keeps the num and nmax counts and the
 * ureward integer list. fblikeOpen is not read from JSON and must be set separately.
 */
package com.caltanix.mosdk.facebook;

import com.caltanix.mosdk.MOLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookActivityData
{
	private List< HashMap< String, String> > reward=new ArrayList< HashMap< String, String> >();
	private int num=0;
	private int nmax=0;
	private List<Integer> ureward=new ArrayList<Integer>();
	private int fblikeOpen=0;
	public FacebookActivityData() {
	}
	/**
	 * The getters hand out the live lists, so changes made by callers show up in this object.
	 */
	public List< HashMap< String, String> > getReward(){
		return this.reward;
	}

	public int getNum(){
		return this.num;
	}
	
	public int getMax(){
		return this.nmax;
	}
	
	public void setFblikeOpen(int f){
		this.fblikeOpen=f;
	}
	
	public int getFblikeOpen(){
		return this.fblikeOpen;
	}
	
	public List<Integer> getUreward(){
		return this.ureward;
	}
	
	public void setUreward(List<Integer> ureward){
	  this.ureward=ureward;
	}
	
	/**
	 * Results are appended to the lists already held, so calling this twice doubles every entry. A
	 * missing key throws JSONException and can leave the lists half filled.
	 */
	public void parseJson(JSONObject aObj) throws JSONException {
		JSONArray vrewardArr=aObj.getJSONArray("reward");
		JSONArray urewardArr=aObj.getJSONArray("ureward");
		for (int i = 0; i < vrewardArr.length(); i++) {
			HashMap<String, String> map=new HashMap<String,String>();
			JSONObject vObjRa = vrewardArr.getJSONObject(i);
			String  title= vObjRa.getString("title");
			String  content= vObjRa.getString("content");
			String strNum=vObjRa.getString("num");
			map.put("title",title);
			map.put("content",content);
			map.put("num",strNum);
			reward.add(map);
		}
		
		this.num=aObj.getInt("num");
		this.nmax=aObj.getInt("nmax");
		MOLog.info("strNum:========================%d:%d\n",this.num,this.nmax);
		for(int i = 0; i < urewardArr.length(); i++){
			ureward.add(urewardArr.getInt(i));
		}
	}
}
