/*
 * Shows the call order the model needs: construct it with the pair, call Login, then read profile
 * data only when IsLogin is true.
 */
import java.io.PrintStream;

import org.obdaRo.DetailInfo;
import org.obdaRo.NetIdInfoModel;

/**
 * Signs in with the usercode and password given on the command line, through the part whose
 * NetIdInfoModel is on the class path, and prints the login message and, once logged in, the profile.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		// An autoflushing UTF-8 stream lets Chinese names print correctly whatever the platform's
		// default encoding.
		PrintStream out = new PrintStream(System.out, true, "UTF-8");
		// Needs two arguments; with fewer, this throws ArrayIndexOutOfBoundsException.
		NetIdInfoModel model = new NetIdInfoModel(args[0], args[1]);
		model.Login();
		out.println(model.GetLoginMessage());
		if (model.IsLogin()) {
			out.println(model.GetUsernameInChinese());
			DetailInfo info = model.GetDetailInfo();
			out.println(info.GetUserCode() + ", " + info.GetSchool() + ", " + info.GetGrade() + ", " + info.GetClassNo()
					+ ", " + info.GetMajor() + ", " + info.GetMajorBelonging() + ", " + info.GetFromArea() + ", "
					+ info.GetSchoolArea());
		}
	}
}
