/*
 * Runs NetIdInfoModel for usercode 10389002 against a local HTTP server from SignInStub, and
 * points obdaRo.site at that server before every test. Besides a correct login, a wrong password
 * and an unreachable port, it checks two more things. A site prefix the server does not serve also
 * counts as a network error. Only a genuinely different, non-null pair of credentials drops an
 * existing login.
 */
package org.obdaRo;

import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import stubs.SignInStub;

public class NetIdInfoModelTest
{
	private static HttpServer server;
	
	@BeforeClass
	public static void startStandIn() throws Exception
	{
		// The relative users path resolves against the working directory, so it reaches the
		// top-level stubs folder only when the tests run from inside 002_obdaRo.
		server=SignInStub.Start(0,Paths.get("../stubs/users.txt"));
	}
	
	@AfterClass
	public static void stopStandIn()
	{
		server.stop(0);
	}
	
	@Before
	public void pointAtStandIn()
	{
		System.setProperty("obdaRo.site","http://127.0.0.1:"+server.getAddress().getPort());
	}
	
	@Test
	public void rightPairLogsInAndReadsProfile() throws Exception
	{
		NetIdInfoModel model=new NetIdInfoModel("10389002","pass2");
		assertTrue(model.Login());
		assertTrue(model.IsLogin());
		assertEquals("Login Successfully",model.GetLoginMessage());
		assertEquals("Li Si",model.GetUsernameInChinese());
		DetailInfo info=model.GetDetailInfo();
		assertEquals("[Li Si, pass2, 10389002, School of Mathematics, 2011, 1, Mathematics, School of Mathematics, Hunan, South Campus]",
				Arrays.asList(info.GetUserPassword()[0],info.GetUserPassword()[1],info.GetUserCode(),info.GetSchool(),
						info.GetGrade(),info.GetClassNo(),info.GetMajor(),info.GetMajorBelonging(),info.GetFromArea(),
						info.GetSchoolArea()).toString());
	}
	
	@Test
	public void wrongPasswordAndNoLoginGiveNoProfile() throws Exception
	{
		NetIdInfoModel model=new NetIdInfoModel("10389002","wrong");
		// This is asked before any Login call, so it covers the never-logged-in state. The same
		// message is expected again after the failed Login below.
		assertEquals("Not Login",assertThrows(Exception.class,model::GetDetailInfo).getMessage());
		assertFalse(model.Login());
		assertFalse(model.IsLogin());
		assertEquals("Wrong Password",model.GetLoginMessage());
		assertEquals("Not Login",assertThrows(Exception.class,model::GetUsernameInChinese).getMessage());
	}
	
	@Test
	public void closedPortOrMissingTicketIsNetworkError() throws Exception
	{
		NetIdInfoModel model=new NetIdInfoModel("10389002","pass2");
		// SignInStub registers no context whose path starts with /nowhere. The test expects this
		// case to be reported as a network error, not as a wrong password.
		System.setProperty("obdaRo.site","http://127.0.0.1:"+server.getAddress().getPort()+"/nowhere");
		assertFalse(model.Login());
		assertEquals("Network Error",model.GetLoginMessage());
		ServerSocket socket=new ServerSocket(0);
		socket.close();
		System.setProperty("obdaRo.site","http://127.0.0.1:"+socket.getLocalPort());
		model=new NetIdInfoModel("10389002","pass2");
		assertFalse(model.Login());
		assertEquals("Network Error",model.GetLoginMessage());
	}
	
	@Test
	public void onlyNewCredentialsResetLogin() throws Exception
	{
		NetIdInfoModel model=new NetIdInfoModel("10389002","pass2");
		assertTrue(model.Login());
		// Neither a null usercode nor a repeat of the current pair may reset the login, as IsLogin
		// staying true below shows.
		model.SetUserPassword(null,"other");
		model.SetUserPassword("10389002","pass2");
		assertArrayEquals(new String[]{"10389002","pass2"},model.GetUserPassword());
		assertTrue(model.IsLogin());
		assertEquals("Login Successfully",model.GetLoginMessage());
		model.SetUserPassword("10389001","secret1");
		assertFalse(model.IsLogin());
		assertEquals("NULL",model.GetLoginMessage());
		assertThrows(Exception.class,model::GetDetailInfo);
	}
}
