/*
 * Encodes a string so that Decryption.decryptStr can reverse it. encryptStr first has preEncode
 * replace punctuation with a marker plus a code character and swaps '0' for '@'. It then turns
 * each four-character base-64 field into a number, raises it to RSA_E modulo RSA_N and writes it
 * as five base-64 digits. A random suffix is appended, the last six characters are rotated to the
 * front, and each digit is shifted by its position, so the output differs between calls.
 */
package com.melnetix.util;

public class Encryption {

	private int RSA_E = 7;
	private int RSA_N = 37790483 ;
	private int RSA_Len = 8;

	private int Enc_Len0 = 4;
	private int Enc_Len1 = 5;
	private int CharBase = 64;

	// convert a integer to a HEX string
	private char HexToChar(int i) {
		char ch = 0;

		if (i >= 0 && i <= 9) {
			ch = (char) (48 + i);
		} else if (i >= 10 && i <= 35) {
			ch = (char) (65 + i - 10);
		} else if (i >= 36 && i <= 61) {
			ch = (char) (97 + i - 36);
		} else if (i == 62) {
			ch = 64;
		} else if (i == 63) {
			ch = 33;
		}

		return ch;
	}

	// convert HEX String to a integer
	private int CharToHex(char ch) {
		int i = 0;

		if (ch >= 48 && ch <= 57) {
			i = ch - 48;
		} else if (ch >= 65 && ch <= 90) {
			i = ch - 65 + 10;
		} else if (ch >= 97 && ch <= 122) {
			i = ch - 97 + 36;
		} else if (ch == 64) {
			i = 62;
		} else if (ch == 33) {
			i = 63;
		}
		return i;
	}

	// RSA encryption
	public long EncryptNumber(long input) {
		long ret = input;
		for (int i = 2; i <= RSA_E; i++) {
			ret = ret * input % RSA_N;
		}

		return ret;
	}

	// from 64-base integer String to 10-base integer String
	public String StrToHex10(String Str) {
		int Len = Str.length();
		int i = 0;
		long ii = 0;
		long factor = 1;
		String Hex10Str = "";

		for (i = Len - 1; i >= 0; i--) {
			ii = ii + CharToHex(Str.charAt(i)) * factor;
			factor *= CharBase;
		}

		return ii + "";
	}

	// from 10-base integer String to 64-base integer String
	public String Hex10ToStr(String Hex10Str) {
		long x;
		String Str = "";
	    int l;

		try {
			x = Long.parseLong(Hex10Str);
		} catch (NumberFormatException NRError) {
			x = 0;
		}

	 	while (x > 0) {
			l = (int)(x % CharBase);
			x = x / CharBase;
			Str = HexToChar(l) + Str;
		}

		return Str;
	}

	// format a String to a fixed length, if not enough, use '0' to append
	public String FmtStr(String s, int len) {
		String str = s;
		int i, old_len;

		if (len > str.length()) {
			old_len = str.length();
			for (i = 0; i < len - old_len; i++) {
				str = "0" + str;
			}
		}

		return str;
	}

	public String encryptStr(String src) {
		String ret = "";
		String input = "";
		String fields = "";
		int fieldlen = 0;
		int i, j;
		int Len = 0;
		int fnum = 0;

		input = preEncode(src);
		Len = input.length();
		// A '0' is digit zero and would vanish as a leading digit of a field's number; preEncode
		// has already removed every '@', so Decryption can swap them back.
		input = input.replace('0', '@');
		// Fields are four characters long, but the last may be shorter: nine characters give fnum
		// 3, with one character left for the last field.
		if (Len % Enc_Len0==0) fnum = Len /Enc_Len0;
		else fnum= Len /Enc_Len0+1;
		// encode each 4 characters to 5 characters
		for (j = 0; j < fnum ; j++) {
			if (j < (fnum- 1)) {
				fields =input.substring(j* Enc_Len0, Enc_Len0*(j + 1));
			} else {

				fields =input.substring(j* Enc_Len0);
			}
			long d1= EncryptNumber(Long.parseLong(  StrToHex10(fields)));

			fields=Hex10ToStr(d1+"");
			// Every field value is below 64^4, which is less than RSA_N, and results below RSA_N
			// need at most five base-64 digits, which FmtStr pads to exactly five.
			fields=FmtStr(fields, Enc_Len1);
			ret += fields;
		}

		// generate one random number
		long RandNum = (long)(Math.random() * 100000);

		ret = ret + Hex10ToStr(RandNum+"");

		// rotate the encoded string
		Len = ret.length();

		// Moves the last six characters to the front: ABCDEFGHIJ becomes EFGHIJABCD.
		if (Len > (RSA_E - 1)) {
			ret = ret.substring(Len - RSA_E + 1) + ret.substring(0, Len - RSA_E + 1);
		}

		// convert to another character by K
		int k = 0;
		String des = "";


		// Adds k, cycling from 0 to 8, to each digit modulo 64; position 10 gets k = 1.
		for (i = 0; i < Len; i++) {
			des += HexToChar((CharToHex(ret.charAt(i)) + k) % CharBase);
			k = (k + 1) % (9);
		}
		return des;
	}
	/**
	 * Replaces each listed punctuation character and the space with keystr followed by a code
	 * character, e.g. '.' becomes the marker plus 'r'; any other character is kept, and null or
	 * empty input is returned as is.
	 */
	public String preEncode(String s){
		 //判断待转换的字符串是否为空或null
		 if(s==null||s.length()==0){
		  return s;
		 }
		 int length=s.length(); //源字符串实际长度
		 StringBuffer sb=new StringBuffer(); //结果字符串缓冲区

		 String keystr="1965013105";
		 //遍历所有字符进行检查替换
		 for(int i=0;i<length;i++){
		  switch(s.charAt(i)){
			  case '@':
				   sb=sb.append(keystr).append('0');
				   break;
			  case '#':
				   sb=sb.append(keystr).append('1');
				   break;
			  case '$':
				   sb=sb.append(keystr).append('3');
				   break;
			  case '%':
				   sb=sb.append(keystr).append('4');
				   break;
			  case '^':
				   sb=sb.append(keystr).append('5');
				   break;
			  case '&':
				   sb=sb.append(keystr).append('6');
				   break;
			  case '*':
				   sb=sb.append(keystr).append('7');
				   break;
			  case '(':
				   sb=sb.append(keystr).append('8');
				   break;
			  case ')':
				   sb=sb.append(keystr).append('9');
				   break;
			  case '-':
				   sb=sb.append(keystr).append('a');
				   break;
			  case '_':
				   sb=sb.append(keystr).append('b');
				   break;
			  case '+':
				   sb=sb.append(keystr).append('c');
				   break;
			  case '=':
				   sb=sb.append(keystr).append('d');
				   break;
			  case '{':
				   sb=sb.append(keystr).append('e');
				   break;
			  case '}':
				   sb=sb.append(keystr).append('f');
				   break;
			  case '[':
				   sb=sb.append(keystr).append('g');
				   break;
			  case ']':
				   sb=sb.append(keystr).append('h');
				   break;
			  case '|':
				   sb=sb.append(keystr).append('i');
				   break;
			  case '\\':
				   sb=sb.append(keystr).append('j');
				   break;
			  case ':':
				   sb=sb.append(keystr).append('k');
				   break;
			  case ';':
				   sb=sb.append(keystr).append('l');
				   break;
			  case '\"':
				   sb=sb.append(keystr).append('m');
				   break;
			  case '\'':
				   sb=sb.append(keystr).append('n');
				   break;
			  case '<':
				   sb=sb.append(keystr).append('o');
				   break;
			  case '>':
				   sb=sb.append(keystr).append('p');
				   break;
			  case ',':
				   sb=sb.append(keystr).append('q');
				   break;
			  case '.':
				   sb=sb.append(keystr).append('r');
				   break;
			  case '?':
				   sb=sb.append(keystr).append('s');
				   break;
			  case '/':
				   sb=sb.append(keystr).append('t');
				   break;
			  case '`':
				   sb=sb.append(keystr).append('u');
				   break;
			  case '~':
				   sb=sb.append(keystr).append('v');
				   break;
			  case  ' ':
				   sb=sb.append(keystr).append('w');
				   break;
			  default :
				   sb=sb.append(s.charAt(i));
				   break;
		  }
		 }
		 return sb.toString();
	}


	/**
	 * Prints the argument, its encoding and the decoding of that encoding, using an empty string
	 * when no argument is given.
	 */
	public static void main(String args[]) {
		String src = null;
		String des;

		if (args == null || args.length == 0) {
			src= "";
		}
		else {
			src = args[0];
		}
		Encryption Encry = new Encryption();
		System.out.println(src);

		des = Encry.encryptStr(src);

		System.out.println(des);

		Decryption Decry = new Decryption();
		src = Decry.decryptStr(des);
		System.out.println(src);
	}
}
