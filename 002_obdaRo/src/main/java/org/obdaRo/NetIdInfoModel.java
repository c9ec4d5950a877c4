/*
 * Logs in to a CAS server with a user code and password, and keeps the authenticated HTTP client
 * so profile details can be read afterwards. Login fetches the login form, extracts the lt ticket,
 * and posts it with the credentials. A 302 reply counts as success, and the client and redirect
 * target are stored. GetDetailInfo and GetUsernameInChinese reuse that client and page, so Login
 * must succeed first. Calling SetUserPassword with different credentials clears the login state.
 */
package org.obdaRo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class NetIdInfoModel implements InfoModel {
	private String Usercode;
	private String Password;
	private boolean LoginStatus=false;
	/**
	 * Starts as "NULL" and returns to it when the credentials change; Login overwrites it with one
	 * of three outcome messages.
	 */
	private String LoginMessage="NULL";
	// The client that logged in and the page its 302 sent it on to, read by GetDetailInfo.
	private DefaultHttpClient Client;
	private String InfoPage;
	
	/**
	 * If either argument is null, both fields stay null.
	 */
	public NetIdInfoModel(String usercode,String password)
	{
		if(usercode!=null&&password!=null)
		{
			this.Usercode=usercode;
			this.Password=password;
		}
	}
	
	@Override
	public void SetUserPassword(String usercode, String password) {
		// Only an actual change resets LoginStatus and LoginMessage. Passing the same pair keeps
		// an existing login, and null input is ignored.
		if(usercode!=null&&password!=null)
			if(!usercode.equals(Usercode)||!password.equals(Password))
			{
				Usercode=usercode;
				Password=password;
				LoginStatus=false;
				LoginMessage="NULL";
			}
	}

	@Override
	public String[] GetUserPassword() {
		return new String[]{Usercode,Password};
	}

	@Override
	public boolean Login() {
		DefaultHttpClient client=new DefaultHttpClient();
		// Browser-compatible cookie handling sends the session cookies from the form GET back with
		// the POST, and later with the detail page request.
		HttpClientParams.setCookiePolicy(client.getParams(),CookiePolicy.BROWSER_COMPATIBILITY);
		// The host comes from the obdaRo.site system property and defaults to the CAS server.
		HttpGet request=new HttpGet(System.getProperty("obdaRo.site","https://cas.sysu.edu.cn")+"/cas/login?remoteApp=mySYSU");
		try
		{
			HttpResponse response=client.execute(request);
			HttpEntity entity=response.getEntity();
			if(entity!=null)
			{
				String result=EntityUtils.toString(entity);
				int position;
				if((position=result.indexOf("name=\"lt\" value=\""))!=-1)
				{
					// the login ticket is the value attribute of the input named "lt"
					int endposition=result.indexOf("/>", position);
					// Skips the 17 characters of name="lt" value=" and drops the quote and space before
					// "/>"; for name="lt" value="ABC" /> the ticket is ABC.
					String ticket=result.substring(position+17, endposition-2);
					HttpPost post=new HttpPost(System.getProperty("obdaRo.site","https://cas.sysu.edu.cn")+"/cas/login?service=http://my.sysu.edu.cn/wps/myportal");
					List<BasicNameValuePair> nameValuePairs=new ArrayList<BasicNameValuePair>(3);
					nameValuePairs.add(new BasicNameValuePair("lt",ticket));
					nameValuePairs.add(new BasicNameValuePair("_eventId","submit"));
					nameValuePairs.add(new BasicNameValuePair("locale","zh_CN"));
					nameValuePairs.add(new BasicNameValuePair("username",Usercode));
					nameValuePairs.add(new BasicNameValuePair("password",Password));
					post.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
					response=client.execute(post);
					// A redirect means the credentials were accepted; any other status is reported
					// as a wrong password.
					if(response.getStatusLine().getStatusCode()==302)
					{
						// the client keeps one connection: release it for GetDetailInfo
						EntityUtils.consume(response.getEntity());
						Client=client;
						// Location is the page that DetailInfo.FromPage later reads the profile
						// from.
						InfoPage=response.getFirstHeader("Location").getValue();
						LoginMessage="Login Successfully";
						LoginStatus=true;
						return true;
					}
					else
					{
						LoginMessage="Wrong Password";
						return false;
					}
				}
				else
				{
					LoginMessage="Network Error";
					return false;
				}
			}
			else
			{
				LoginMessage="Network Error";
				return false;
			}
		}
		catch (Exception e)
		{
			// Any exception from the requests or the parsing is reported as Network Error.
			LoginMessage="Network Error";
			return false;
		}
		finally
		{
			// Only the client kept for GetDetailInfo stays open.
			if(Client!=client)
				client.getConnectionManager().shutdown();
		}
	}

	@Override
	public String GetLoginMessage() throws Exception {
		return LoginMessage;
	}

	@Override
	public DetailInfo GetDetailInfo() throws Exception {
		// Client and InfoPage are only set by a successful Login, so this check has to come first.
		if(!LoginStatus)
			throw new Exception("Not Login");
		return DetailInfo.FromPage(Client,InfoPage,Usercode,Password);
	}

	@Override
	public boolean IsLogin() {
		return this.LoginStatus;
	}

	@Override
	public String GetUsernameInChinese() throws Exception {
		// Fetches the detail page again on each call and returns its Username field.
		return GetDetailInfo().GetUserPassword()[0];
	}

}
