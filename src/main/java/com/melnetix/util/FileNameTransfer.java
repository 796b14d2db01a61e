/*
 * Replaces each file-name character from the table at index 1 and up with '_' and appends a
 * trailer listing every position, the count per character, the table indexes and the number of
 * distinct characters replaced. A name with no such characters but already holding '_' gets "_0"
 * appended instead.
 */
package com.melnetix.util;

public class FileNameTransfer {
	
	private static char REPLACEMENT_CHARACTER = '_';
	private static char SPLIT_CHARACTER = '.';
	private static String NO_TRANSFER_TAG = REPLACEMENT_CHARACTER +"0";
	private static char [] originCharacterTable = {
		'0','/',':','\\','*','?','"','<','>','|'
	};
	
	// 将文件名中的非法字符替换为'_'，并在末尾追加各字符的位置、次数及字符序号，以便还原
	public static String transfer(String srcFileName) {
		String destFileName = srcFileName;
		String posString = "";
		String countString  = "";
		String exChars = "";
		int characterCount = 0;
		int perCharacterCount = 0;
		int searchFrom = -1;
		
		// Index 0 is skipped, so '0' is never replaced. Positions come from the source name, which
		// stays valid because each replacement swaps one character for one.
		for(int i=1; i<originCharacterTable.length; i++) {
			do {
				searchFrom = srcFileName.indexOf(originCharacterTable[i], searchFrom + 1);
				if(searchFrom >=0) {
					perCharacterCount++;
					posString = posString + searchFrom + SPLIT_CHARACTER;
				}
			} while(searchFrom >= 0);
			
			if(perCharacterCount > 0) {
				characterCount++;
				countString = countString + perCharacterCount + SPLIT_CHARACTER;
				exChars = exChars + i + SPLIT_CHARACTER;
				perCharacterCount = 0;
				searchFrom = -1;
				destFileName = destFileName.replace(originCharacterTable[i],  REPLACEMENT_CHARACTER);
			}
		}
		
		// The "_0" tag marks a name whose '_' was already there and not produced by replacement.
		if(characterCount == 0) {
			if(destFileName.indexOf(REPLACEMENT_CHARACTER)>= 0) {
				destFileName = destFileName + NO_TRANSFER_TAG;
			}
		} else {
			// Example: "a/b:c" gives positions "1.3.", counts "1.1.", indexes "1.2." and 2
			// distinct characters, so the result is "a_b_c.1.3.1.1.1.2.2".
			destFileName = destFileName + SPLIT_CHARACTER + posString + countString + exChars + characterCount;
		}
		return destFileName;
	}

}
