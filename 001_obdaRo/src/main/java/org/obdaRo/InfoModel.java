package org.obdaRo;

/**
 * Holds one user's credentials and login state; callers read a Login result through IsLogin and
 * GetLoginMessage.
 */
public interface InfoModel {
	/**
	 * 设置用户名和密码。
	 * @param usercode
	 * @param password
	 */
	void SetUserPassword(String usercode, String password);
	
	/**
	 * 获得用户名和密码。
	 * @return 返回字符串数组，第一个为用户名，第二个为密码。
	 */
	String[] GetUserPassword();
	
	/**
	 * 进行登录操作。
	 * @return 为true登录成功，false登录失败。
	 */
	boolean Login();
	
	/**
	 * 检查是否已经登录成功。
	 * @return 为true已经登录成功，false未登录成功。
	 */
	boolean IsLogin();
	
	/**
	 * 获取登录操作信息。
	 * @return 返回登录操作的信息，若没有登录操作则返回"NULL"。
	 */
	String GetLoginMessage();
	
	/**
	 * 从局站获取用户的中文名字。
	 * @return 返回用户中文名字。
	 * @throws Exception 
	 */
	String GetUsernameInChinese() throws Exception;
	
	
	DetailInfo GetDetailInfo() throws Exception;
}
