/*
 * Holds one student's profile as read from a page that a logged-in session can open. FromPage
 * fetches that page with the caller's authenticated client, Field pulls each value out of the
 * HTML, and the constructor stores them together with the code and password the caller already
 * holds. After construction the getters only return the stored values, and nothing is fetched
 * again.
 */
package org.obdaRo;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class DetailInfo {
	private String Username;
	private String Password;
	private String Usercode;
	private String School;
	private String Grade;
	private String ClassNo;
	private String Major;
	private String MajorBelonging;
	private String FromArea;
	private String SchoolArea;
	
	public DetailInfo(String Username,String Password,String Usercode,String School,String Grade,String ClassNo,
			String Major,String MajorBelonging,String FromArea,String SchoolArea)
	{
		this.Username=Username;
		this.Password=Password;
		this.Usercode=Usercode;
		this.School=School;
		this.Grade=Grade;
		this.ClassNo=ClassNo;
		this.Major=Major;
		this.MajorBelonging=MajorBelonging;
		this.FromArea=FromArea;
		this.SchoolArea=SchoolArea;
	}
	
	/**
	 * GETs the page a login was sent on to, with the client that logged in, and reads each field
	 * from its input name="FIELD" value="VALUE"; Usercode and Password are the model's own.
	 */
	public static DetailInfo FromPage(HttpClient client,String page,String Usercode,String Password) throws Exception
	{
		HttpResponse response=client.execute(new HttpGet(page));
		String result=EntityUtils.toString(response.getEntity());
		return new DetailInfo(Field(result,"Username"),Password,Usercode,Field(result,"School"),Field(result,"Grade"),
				Field(result,"ClassNo"),Field(result,"Major"),Field(result,"MajorBelonging"),Field(result,"FromArea"),
				Field(result,"SchoolArea"));
	}
	
	/**
	 * Finds the first name="NAME" value=" in the page and returns the text up to the next double
	 * quote, so for name="Grade" value="2012" it returns 2012. A missing name throws, so FromPage
	 * fails as a whole instead of returning a partial record.
	 */
	private static String Field(String result,String name) throws Exception
	{
		String start="name=\""+name+"\" value=\"";
		int position=result.indexOf(start);
		if(position==-1)
			throw new Exception("No "+name+" on the page");
		position+=start.length();
		return result.substring(position, result.indexOf("\"", position));
	}
	
	/**
	 * Index 0 is the Username read from the page, not the login code, and index 1 is the password
	 * the caller passed in.
	 */
	public String[] GetUserPassword()
	{
		return new String[]{Username,Password};
	}
	
	public String GetSchool()
	{
		return School;
	}
	
	public String GetMajor()
	{
		return Major;
	}
	
	public String GetUserCode()
	{
		return Usercode;
	}
	
	public String GetMajorBelonging()
	{
		return MajorBelonging;
	}
	
	public String GetFromArea()
	{
		return FromArea;
	}
	
	public String GetGrade()
	{
		return Grade;
	}
	
	public String GetClassNo()
	{
		return ClassNo;
	}
	
	public String GetSchoolArea()
	{
		return SchoolArea;
	}
}
