/*
 * Wraps one preferences file named "yugehealth" behind a lazily created singleton, and reads and
 * writes typed values by either a raw string key or a ConfigValueTag, whose string becomes the
 * key. Both forms reach the same entries, so a value saved with
 * setStringValue(ConfigValueTag.UUID, v) is read back by getStringValue("UUID").
 */
package com.oblerio.sharedPref;

import android.content.Context;
import android.content.SharedPreferences;

import com.oblerio.yixin.core.YixinHealthyApplication;

public class SharedPreferencesHelper {
	
	private static SharedPreferencesHelper instance;
	
	private SharedPreferences.Editor mEditor;
	
	private SharedPreferences setting;
	
	private SharedPreferencesHelper(Context context) {
		// Mode 0 is Context.MODE_PRIVATE; the single editor created here is reused by every
		// setter.
		setting = context.getSharedPreferences("yugehealth", 0);
		mEditor = setting.edit();
	}
	
	public static SharedPreferencesHelper getInstance(){
		if(instance == null){
			// The helper is built from the application context rather than the caller's, so it
			// does not hold on to any activity.
			instance = new SharedPreferencesHelper(YixinHealthyApplication.getAppContext());
		}
		return instance;
	}
	
	public String getStringValue(ConfigValueTag value){
		// Missing keys yield defaults: an empty string here, 0 for int, float and long, and false
		// for boolean unless a default is passed in.
		return setting.getString(value.getValue() , "");
	}
	
	public String getStringValue(String key){
		return setting.getString(key, "");
	}
	
	public int getIntValue(String key){
		return setting.getInt(key, 0);
	}
	
	public int getIntValue(ConfigValueTag value){
		return setting.getInt(value.getValue() , 0);
	}
	
	public float getFloatValue(ConfigValueTag value){
		return setting.getFloat(value.getValue(), 0);
	}
	
	public long getLongValue(ConfigValueTag value){
		return setting.getLong(value.getValue(), 0);
	}
	
	public long getLongValue(ConfigValueTag value,long i){
		return setting.getLong(value.getValue(), i);
	}
	
	public boolean getBooleanValue(String key){
		return setting.getBoolean(key, false);
	}
	
	public boolean getBooleanValue(ConfigValueTag value){
		return setting.getBoolean(value.getValue(), false);
	}
	
	public boolean getBooleanValue(ConfigValueTag value, boolean defValue){
		return setting.getBoolean(value.getValue(), defValue);
	}
	
	public void setStringValue(ConfigValueTag key,String value){
		// Each setter puts one value and commits it at once, writing to disk before it returns.
		mEditor.putString(key.getValue() ,value).commit();
	}
	
	public void setStringValue(String key,String value){
		mEditor.putString(key ,value).commit();
	}
	
	public void setIntValue(String key,int i){
		mEditor.putInt(key, i).commit();
	}
	
	public void setIntValue(ConfigValueTag key,int i){
		mEditor.putInt(key.getValue() ,i).commit();
	}
	
	public void setFloatValue(ConfigValueTag key,float i){
		mEditor.putFloat(key.getValue(), i).commit();
	}
	
	public void setLongValue(ConfigValueTag key,long i){
		mEditor.putLong(key.getValue(), i).commit();
	}
	
	public void setBooleanValue(ConfigValueTag key,boolean i){
		mEditor.putBoolean(key.getValue() , i).commit();
	}
	
	public void clearSharePref(){
		
	}
	
}
