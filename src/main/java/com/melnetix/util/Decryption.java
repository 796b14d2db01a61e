/*
 * Undoes the steps of Encryption.encryptStr in reverse order. decryptStr first subtracts the
 * position shift from each base-64 digit and undoes the six-character rotation. It then decrypts
 * each whole five-character block with DecryptNumber, writes it back in base 64 and turns '@' back
 * into '0'. Finally, proDecode restores the punctuation that preEncode replaced with marker
 * sequences.
 */
package com.melnetix.util;

public class Decryption {
	private int RSA_E		= 7 ;
	private int RSA_N		= 37790483 ;
	private int RSA_D		= 26984143 ;
	private int RSA_Len		= 8 ;
	private int Enc_Len0	= 4 ;
	private int Enc_Len1	= 5 ;
	private int CharBase	= 64 ;

	// convert a integer to a HEX string
	private char HexToChar ( int i ) {
		char ch = 0 ;

		if ( i >= 0 && i <= 9 ) {
			ch = (char)(48 + i) ;
		} else if ( i >= 10 && i <= 35 ) {
			ch = (char)(65 + i - 10) ;
		} else if ( i >= 36 && i <= 61 ) {
			ch = (char)(97 + i - 36) ;
		} else if ( i == 62 ) {
			ch = 64 ;
		} else if ( i == 63 ){
			ch = 33 ;
		}

		return ch ;
	}

	// convert HEX String to a integer
	private int CharToHex ( char ch ) {
		int i = 0 ;

		if ( ch >= 48 && ch <= 57 ) {
			i = ch - 48 ;
		} else if ( ch  >= 65 && ch <= 90 ) {
			i = ch - 65 + 10 ;
		} else if ( ch >= 97 && ch <= 122 ) {
			i = ch - 97 + 36 ;
		} else if ( ch == 64 ) {
			i = 62 ;
		} else if ( ch == 33 ) {
			i = 63 ;
		}
		return i ;
	}

	// RSA Decryption
	public long DecryptNumber( long input ) {
		long ret =0;
		int tmpPlace = 0;
		int i = 0;
		long tmpRet = 0;
		long tmp = RSA_D;
		long val = input;
		long f[] = new long[5000];
		do {
			tmpRet = val * val % RSA_N * val % RSA_N;
			if (tmpRet == 0) {
				return 0;
			}
			if (( tmp % 3 ) != 0) {
				tmpPlace++;
			}
			if ((tmp % 3) == 1) {
				f[tmpPlace] = val;
			} else if ((tmp % 3) == 2) {
				f[tmpPlace] = val * val % RSA_N;
			}
			val = tmpRet;
			tmp /= 3;
		}while (tmp > 0);

		// Multiplies the stored factors modulo RSA_N; five-digit blocks are below 64^5, so every
		// product fits in a long.
		ret = f[1];
		for (i = 2; i <= tmpPlace; i++) {
			ret = ret * f[i] % RSA_N;
		}

		return ret;
	}

	// from 64-base integer String to 10-base integer String
	public String StrToHex10 ( String Str ) {
		int Len = Str.length() ;
		int i = 0 ;
		char ch = 0 ;
		long ii = 0 ;
		long factor = 1 ;
		String Hex10Str = "" ;

		for ( i = Len - 1 ; i>= 0; i-- ) {
			ii = ii + CharToHex(Str.charAt(i)) * factor ;
			factor *= CharBase;
		}

		return ii + "" ;
	}

	// from 10-base integer String to 64-base integer String
	public String Hex10ToStr ( String Hex10Str ) {
		int len = Hex10Str.length() ;
		long x ;
		String Str="" ;
		String e="";
		int s = 0 ;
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
	public String FmtStr ( String s, int len ) {
		String str = s ;
		int i, old_len ;

		if ( len > str.length() ) {
			old_len = str.length() ;
			for ( i = 0; i < len - old_len; i++ ) {
				str = "0" + str ;
			}
		}

		return str ;
	}

	public String decryptStr( String src ){
		String ret ="";
		int i, j;
		int Len = src.length() ;

		int k = 0 ;
		String des = Hex10ToStr("0") ;
		String s1 = "" ;
		int tmp;

		// first convert the String back to its original character
		for (i = 0; i < Len; i++) {
			tmp = CharToHex(src.charAt(i)) + CharBase - k ;
			des += HexToChar((CharToHex(src.charAt(i))  + CharBase - k) % CharBase);
			k = (k + 1) % (9);
		}

		// rotate the String back
		Len = des.length();
		// Moves the first six characters back to the end, undoing the rotation; strings of six or
		// fewer characters were never rotated.
		if (Len > (RSA_E - 1)) {
			des = des.substring(RSA_E - 1) + des.substring(0, RSA_E - 1);
		}

		// RSA decryption
		s1 = des.substring(0, (Len / Enc_Len1) * Enc_Len1);
		for (j = 0; j < (Len / Enc_Len1); j++){
			long Decry=DecryptNumber(Long.parseLong(StrToHex10(s1.substring(Enc_Len1* j, Enc_Len1*(j+1) ))) );
			ret += Hex10ToStr(Decry+"");
		}
		// Encryption turned every '0' into '@' so that leading zeros survive the numeric round
		// trip; this turns them back.
		ret=ret.replace('@','0');
		// last decode the string before encode
		return proDecode(ret).trim();
	}

	/**
	 * Copies the text around each occurrence of keystr and replaces the marker plus its following
	 * character with the matching symbol; an unknown following character, such as '2', leaves both
	 * unchanged.
	 */
	public String proDecode(String a){
		String taskString = a;
		if(taskString==null||taskString.length()==0){
			return a;
		}
		int i=0;
		String keystr="1965013105";
		int offset=keystr.length();
		StringBuffer sb=new StringBuffer();

		 // 尝试在字符串中找到占位符位置。比如找到第一个的位置
		i=taskString.indexOf(keystr);
		int j=taskString.lastIndexOf(keystr);
		if(i==-1){
			return taskString;
		}

		sb.append(taskString.substring(0,i));

		while(i!=-1){
			char pc=taskString.charAt(i+offset);
			switch(pc){
				case '0':
					sb.append('@');
					break;
				case '1':
					sb.append('#');
					break;
				case '3':
					sb.append('$');
					break;
				case '4':
					sb.append('%');
					break;
				case '5':
					sb.append('^');
					break;
				case '6':
					sb.append('&');
					break;
				case '7':
					sb.append('*');
					break;
				case '8':
					sb.append('(');
					break;
				case '9':
					sb.append(')');
					break;
				case 'a':
					sb.append('-');
					break;
				case 'b':
					sb.append('_');
					break;
				case 'c':
					sb.append('+');
					break;
				case 'd':
					sb.append('=');
					break;
				case 'e':
					sb.append('{');
					break;
				case 'f':
					sb.append('}');
					break;
				case 'g':
					sb.append('[');
					break;
				case 'h':
					sb.append(']');
					break;
				case 'i':
					sb.append('|');
					break;
				case 'j':
					sb.append('\\');
					break;
				case 'k':
					sb.append(':');
					break;
				case 'l':
					sb.append(';');
					break;
				case 'm':
					sb.append('\"');
					break;
				case 'n':
					sb.append('\'');
					break;
				case 'o':
					sb.append('<');
					break;
				case 'p':
					sb.append('>');
					break;
				case 'q':
					sb.append(',');
					break;
				case 'r':
					sb.append('.');
					break;
				case 's':
					sb.append('?');
					break;
				case 't':
					sb.append('/');
					break;
				case 'u':
					sb.append('`');
					break;
				case 'v':
					sb.append('~');
					break;
				case 'w':
					sb.append(' ');
					break;
				default:
					sb.append(taskString.substring(i,i+offset+1));
					break;
			}

			if(taskString.indexOf(keystr,i+offset+1)!=-1){
				sb.append(taskString.substring(i+offset+1, taskString.indexOf(keystr,i+offset+1)));
			}

			i=taskString.indexOf(keystr,i+offset+1);
		}

		sb.append(taskString.substring(j+offset+1));
		return sb.toString();
	}
}
