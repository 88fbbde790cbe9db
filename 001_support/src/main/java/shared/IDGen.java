package shared;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.log4j.Logger;

public class IDGen {

	private static String CHARACTERS = "0123456789abcdefghijklmnopqrstuvwxyz";
	private static final SecureRandom random = new SecureRandom();
	static Logger logger;

	public IDGen() {
 		logger = Logger.getLogger(this.getClass().getName());
	}


	public static int getInt(int offset, int multiple) {
		return (int)(multiple*random.nextDouble())+offset;
	}

	public static char getNumChar() {
		int i = IDGen.getInt(0,10);
		return CHARACTERS.charAt(i);
	}

	public static char getNonZeroNumChar() {
		int i = IDGen.getInt(1,9);
		return CHARACTERS.charAt(i);
	}

	public static char getAlphaChar() {
		int i = IDGen.getInt(10,26);
		return CHARACTERS.charAt(i);
	}

	public static char getAlphaNumChar() {
		int i = IDGen.getInt(0,36);
		return CHARACTERS.charAt(i);
	}

	public static char getYearChar() {
		Calendar cal = Calendar.getInstance();
		String now = new SimpleDateFormat("yyyyMMdd").format(cal.getTime());
		int theChar = Integer.parseInt(now.substring(3,4));
		return CHARACTERS.charAt(theChar);
	}

	public static char getMonthChar() {
		Calendar cal = Calendar.getInstance();
		String now = new SimpleDateFormat("yyyyMMdd").format(cal.getTime());
		int theChar = Integer.parseInt(now.substring(4,6));
		return CHARACTERS.charAt(theChar);
	}

	public static char getDayChar() {
		Calendar cal = Calendar.getInstance();
		String now = new SimpleDateFormat("yyyyMMdd").format(cal.getTime());
		int theChar = Integer.parseInt(now.substring(6));
		return CHARACTERS.charAt(theChar);
	}

	/**
	 * Generate and ID based on a pattern.
	 * Format applies as follows:
	 * Any letter code wanted other that those listed below has the tool
	 * place a random alphanumeric character there.
	 * <table>
	 * <tr><td>M,m</td><td>Month (as base-36 character)</td></tr>
	 * <tr><td>D,d</td><td>Day (as base-36 character)</td></tr>
	 * <tr><td>Y,y</td><td>Year (last digit)</td></tr>
	 * <tr><td>9</td><td>Number 0 to 9</td></tr>
	 * <tr><td>1</td><td>Number 1 to 9</td></tr>
	 * <tr><td>A,a</td><td>Alphabetical character a to z</td></tr>
	 * <tr><td>B,b</td><td>Alphanumberic character a to z or 0 to 9</td></tr>
	 * </table>
	 * Upper case pattern characters produce upper case output.
	 * @param format
	 * @return the generated ID, or null if format is null or empty
	 */
	public static String generate(String format) {
		String id = "";
		char ci, c = 0;
		if(format == null || format.equals(""))
			return null;
		for(int i=0; i<format.length(); i++) {
			ci = format.charAt(i);
			switch(ci) {
			case 'M':
			case 'm':
				c = IDGen.getMonthChar();
				break;
			case 'D':
			case 'd':
				c = IDGen.getDayChar();
				break;
			case 'Y':
			case 'y':
				c = IDGen.getYearChar();
				break;
			case '9':
				c = IDGen.getNumChar();
				break;
			case '1':
				c = IDGen.getNonZeroNumChar();
				break;
			case 'A':
			case 'a':
				c = IDGen.getAlphaChar();
				break;
			case 'B':
			case 'b':
				c = IDGen.getAlphaNumChar();
				break;
			default:
				c = IDGen.getAlphaNumChar();
			}
			if(Character.isUpperCase(ci)) {
				c = Character.toUpperCase(c);
			}
			id += c;
		}
		return id;
	}


	public static void main(String[] args) {
		new IDGen();
		for(int i=0; i<10; i++) {
			System.out.println(IDGen.generate(args[0]));
		}
	}



}
