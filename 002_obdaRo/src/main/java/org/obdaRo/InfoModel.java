package org.obdaRo;

public interface InfoModel {

	public void SetUserPassword(String Usercode,String Password);
	
	/**
	 * Get userCode and Password
	 * @return user and password 
	 */
	public String[] GetUserPassword();
	
	public boolean Login();
	
	/**
	 * Judge Whether the model is login.
	 * @return true if had Login or false.
	 */
	public boolean IsLogin();
	
	/**
	 * Declared to throw, so callers must handle Exception even when an implementation only returns
	 * a stored message.
	 */
	public String GetLoginMessage() throws Exception;
	
	public String GetUsernameInChinese() throws Exception;
	
	public DetailInfo GetDetailInfo() throws Exception;
}
