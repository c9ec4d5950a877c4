/*
 * Signs a user in to a web service by posting the username and password as a UTF-8 form, then
 * keeps the cookie-holding client and its redirect target so detail lookups reuse that session.
 * Login must succeed before GetDetailInfo or GetUsernameInChinese, which otherwise throw "Not
 * Login".
 */
package org.obdaRo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class NetIdInfoModel implements InfoModel {

	private String Usercode;
	private String Password;
	private boolean LoginStatus = false;
	private String LoginMessage = "NULL";
	// The client that logged in and the page its 302 sent it on to, read by GetDetailInfo.
	private DefaultHttpClient Client;
	private String InfoPage;
	
	public NetIdInfoModel(String usercode, String password) {
		Usercode = usercode;
		Password = password;
	}

	@Override
	public void SetUserPassword(String usercode, String password) {
		Usercode = usercode;
		Password = password;
		// New credentials clear the status, so detail lookups need a fresh Login.
		LoginStatus = false;
		LoginMessage = "NULL";
	}

	@Override
	public String[] GetUserPassword() {
		return new String[] { Usercode, Password };
	}

	@Override
	public boolean Login() {
		DefaultHttpClient httpclient = new DefaultHttpClient(new ThreadSafeClientConnManager());
		// Browser-compatible cookies let the session cookie set on the 302 ride along on the later
		// detail request.
		HttpClientParams.setCookiePolicy(httpclient.getParams(), CookiePolicy.BROWSER_COMPATIBILITY);
		try {
			// The base URL comes from the obdaRo.site system property, falling back to the default
			// shown.
			HttpPost httppost = new HttpPost(System.getProperty("obdaRo.site", "https://netid-login.example") + "/sign_in");
			List<NameValuePair> nvps = new ArrayList<NameValuePair>(3);
			nvps.add(new BasicNameValuePair("username", Usercode));
			nvps.add(new BasicNameValuePair("password", Password));
			httppost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			// 登录成功时服务器返回302重定向
			if (response.getStatusLine().getStatusCode() == 302) {
				// Consuming the body frees the connection so the kept client can reuse it.
				EntityUtils.consume(response.getEntity());
				this.Client = httpclient;
				this.InfoPage = response.getFirstHeader("Location").getValue();
				this.LoginMessage = "Login Successfully";
				this.LoginStatus = true;
				return true;
			} else {
				// Any status other than 302, including 200 or a server error, is reported as a
				// wrong password.
				this.LoginMessage = "Wrong Password";
				return false;
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
			this.LoginMessage = "Network Error";
			return false;
		} finally {
			// Only the client kept for GetDetailInfo stays open.
			if (this.Client != httpclient) {
				httpclient.getConnectionManager().shutdown();
			}
		}
	}

	@Override
	public String GetLoginMessage() {
		return this.LoginMessage;
	}

	@Override
	public String GetUsernameInChinese() throws Exception {
		// Returns the first element of the detail's credential array, so it inherits the "Not
		// Login" exception.
		return GetDetailInfo().GetUserPassword()[0];
	}

	@Override
	public DetailInfo GetDetailInfo() throws Exception {
		if (!LoginStatus) {
			throw new Exception("Not Login");
		}
		return DetailInfo.FromPage(Client, InfoPage, Usercode, Password);
	}

	@Override
	public boolean IsLogin() {
		return LoginStatus;
	}

}
