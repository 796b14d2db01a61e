/*
 * Generates configuration files from templates whose names end in .in. main fills the static
 * rootPaths table from flag/value pairs. The constructor then builds convertedPaths, recursively
 * collects every .in file under rootPaths[0], and writes each kept template without its .in
 * suffix. On each line, one @...@ placeholder is replaced by the rootPaths or convertedPaths entry
 * at the same index, chosen by the separator field that createFiles sets for each file. The
 * entries stay null until main fills them.
 */
package com.melnetix.util;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Vector;

public class ConfigSys {
	private Vector fileList = new Vector();

	/**
	 * Indexed in the same order as the placeholders in newLine: entry j replaces placeholder j, so
	 * the two arrays must stay aligned.
	 */
	private static String[] rootPaths=new String[11];
	private static String[] convertedPaths=new String[11];
	private static String findDir;
	private static String fileFilter="";
	/**
	 * 1 makes newLine use convertedPaths and 0 makes it use rootPaths; this is set for each
	 * template before its lines are copied.
	 */
	private int separator=0;

	/**
	 *构造函数
	 */
	public ConfigSys(){
		convertPaths();
		findFiles(rootPaths[0]);
		createFiles(fileFilter);
	}

	/**
	 * 生成配置文件
	 */
	public void createFiles(String fileFilter){
		RandomAccessFile srcFile;
		RandomAccessFile descFile;
		String convertString="";
		String fileName="";

		try {
			//读取文件列表
			for (int i=0;i<fileList.size();i++){
				//将配置文件读入
				File file=(File)fileList.get(i);
				fileName=file.getCanonicalPath();
				srcFile = new RandomAccessFile(fileName,"r");
				// The finally block closes srcFile even when the continue or return below skips
				// the rest of this file.
				try {
				//生成conf,dist文件
				int nameEnd=fileName.endsWith(".in")?fileName.length()-3:-1;
				if (nameEnd!=-1){
					//获得文件名
					String destName = fileName.substring(0,nameEnd);
					//确定命令行平台
					String desfilename=file.getName();
					desfilename=desfilename.substring(0,desfilename.length()-3);
					String currentOS="";
					// A name containing .cmd is CMD, any other name with a dot (app.conf) is COMM
					// and uses converted paths, and a name without a dot (run) is UNX.
					if (desfilename.indexOf(".cmd")!=-1){
						currentOS="CMD";
						separator=0;
					}else{
						if (desfilename.indexOf(".")!=-1){
							currentOS="COMM";
							separator=1;
						}else{
							currentOS="UNX";
							separator=0;
						}
					}

					//生成文件，由传入参数确定生成的dist文件路径
					int distIndex=0;
					// With filter .cmd only CMD and COMM templates are written; otherwise only UNX
					// and COMM ones are.
					if (fileFilter.equalsIgnoreCase(".cmd")){
						//生成windows文件
						if(currentOS.equalsIgnoreCase("UNX")){
							continue;
						}
						distIndex=destName.indexOf(File.separator+"dist"+File.separator);
					}else{
						//生成unix文件
						if (currentOS.equalsIgnoreCase("CMD")){
							continue;
						}
						distIndex=destName.indexOf("/dist/");
					}
					// Drops the dist directory from the output path: for /a/dist/bin/run,
					// distIndex is 2, remainName starts at index 2+6 and is bin/run, and destName
					// becomes /a/bin/run.
					if (distIndex!=-1){
						String remainName="";
						remainName=destName.substring(distIndex+6);
						destName=destName.substring(0,distIndex+1);
						destName+=remainName;
						// A failed creation ends the whole run, and later templates stay
						// unwritten.
						if (!makeFiles(destName)){
							return;
						}
					}

					//从旧文件中读取数据写入新文件
					descFile=new RandomAccessFile(destName,"rw");
					boolean created=createFile(srcFile,descFile);
					descFile.close();
					if (!created){
						return;
					}
				}
				} finally {
					srcFile.close();
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}


	/**
	 * Copies lines until the read position reaches the original length, passing each line through
	 * newLine and ending it with \n; any exception returns false.
	 */
	public boolean createFile( RandomAccessFile srcFile, RandomAccessFile descFile){
		try{
			long startPointer = 0;
			long endPointer = srcFile.length();
			while(startPointer<endPointer){
				descFile.writeBytes(newLine(srcFile.readLine()));
				descFile.writeBytes("\n");
				startPointer = srcFile.getFilePointer();
			}
			return true;
		}catch(Exception e){
			return false;
		}

	}

	/**
	 * 替换行中第一个出现的占位符
	 * @param convertString
	 */
	private String newLine(String convertString) {
		// Because of the break, only the first placeholder in array order that is found in the
		// line changes: in a line holding @JAVA@ and @CLASSPATH@, only @JAVA@ is replaced.
		String[] placeholders={"@MELNETIX_DIR@",
						  "@OUTPUT@",
						  "@TEAS_ROOT@",
						  "@MELNETIX_CLASSES@",
						  "@JDKDIR@",
						  "@JAVA@",
						  "@JAVAC@",
						  "@XMLC_CLASSES@",
						  "@SWING_CLASSES@",
							"@JSSEDIR@",
						  "@CLASSPATH@"};
		String rest;
		String fixedPart;
		for (int j=0;j<placeholders.length;j++){
			int placeholderIndex = convertString.indexOf(placeholders[j]);
			if (placeholderIndex!=-1){
				rest= convertString.substring(placeholderIndex+placeholders[j].length(),convertString.length());
				fixedPart = convertString.substring(0,placeholderIndex);
				rest = convertPath(rest,'/');
				if (separator==1){
					convertString = fixedPart + convertedPaths[j] + rest;
				}else{
					convertString = fixedPart + rootPaths[j] + rest;
				}
				break;
			}
		}
		return convertString;
	}

	/**
	 * 生成相应的dist或conf目录
	 * @param s
	 * @return
	 */
	public boolean makeFiles(String s){
		// Creates missing parent directories, then deletes any existing file and creates it empty;
		// returns false if mkdirs fails, if createNewFile returns false, or on an exception.
		try{
			File path;
			if (s.lastIndexOf(File.separator)!=-1){
				String pathName = s.substring(0,s.lastIndexOf(File.separator));
				path = new File(pathName);
				if(!path.exists()){
					if(!path.mkdirs()){
						return false;
					}
				}
			}
			File destFile = new File(s);
			if(destFile.exists()){
				destFile.delete();
			}
			if(destFile.createNewFile()){
				return true;
			}else{
				return false;
			}
		}catch(Exception e){
			return false;
		}
	}

	/**
	* 从根目录开始递归搜索，获得所有符合要求的文件
	* @param root
	*/
	public void findFiles(String root) {
			File dir = new File(root);
			File[] files = dir.listFiles();
        for (int i=0; i<files.length;i++){
            if (files[i].isDirectory()) {
                findFiles(files[i].getAbsolutePath());
            }else{
                if (files[i].getName().endsWith(".in")) {
                    fileList.addElement(files[i]);
                }
            }
        }
    }

	/**
	* 对所有的路径进行转换
	*/
	public void convertPaths(){

		int colonIndex=rootPaths[0].indexOf(":");
		String drive = rootPaths[0].substring(0,Math.min(2,rootPaths[0].length()));
		int pathLength = 0;
		String sep = "\\";
		String converted="";
		String slash="\\";

		for (int i=0;i<rootPaths.length;i++){
			converted="";
			// On Windows only, a bare drive gets a backslash (C:tools becomes C:\tools) before
			// convertPath doubles every backslash; on other platforms backslashes become slashes.
			colonIndex=File.separatorChar=='\\'?rootPaths[i].indexOf(":"):-1;
			if(colonIndex>0){
				if (rootPaths[i].charAt(colonIndex+1)!='\\'){
					sep=slash;
				}else{
					sep="";
				}
				converted=rootPaths[i].substring(0,colonIndex+1)+sep;
			}
			pathLength = rootPaths[i].length();
			converted = converted + rootPaths[i].substring(colonIndex+1,pathLength);
			convertedPaths[i]=convertPath(converted,'\\');
		}
	}

	/**
	* 对一个路径进行单次转换
	* @param path 待转换路径
	* @param delimiter 分隔符
	* @return
	*/
	public String convertPath(String path,char delimiter){
		String converted ="";
		String root="";
		// Each delimiter becomes this separator, with one recursion per delimiter: a/b/c with '/'
		// gives a\\b\\c (two backslashes each) on Windows and stays a/b/c elsewhere.
		String sep = File.separatorChar=='\\'?"\\\\":File.separator;
		String dir = "";
		String rest = "";
		int slash =0;
		int pathEnd=0;
		converted="";
		slash=path.indexOf(delimiter);
		pathEnd=path.length();

		if (slash==-1){
				return path;
		}else{
			dir=path.substring(0,slash);
			rest=path.substring(slash+1,pathEnd);
				rest = convertPath(rest,delimiter);
				converted = converted+root+ dir + sep;
				converted = converted + rest;
		}
		return converted;
	}

	public static void main(String[] args) {
		int i;

		for(i=0;i<rootPaths.length;i++){
			rootPaths[i]="";
		}

		for(i=0;i<args.length;i+=2){
			if (args[i].compareTo("-filter")==0){
				fileFilter=args[i+1];
			}else{
				if (args[i].compareTo("-twd")==0){
					rootPaths[0]=args[i+1];
				}else{
					if (args[i].compareTo("-twc")==0){
						rootPaths[3]=args[i+1];
					}else{
						if (args[i].compareTo("-jd")==0){
							rootPaths[4]=args[i+1];
						}else{
							if (args[i].compareTo("-sc")==0){
								rootPaths[8]=args[i+1];
							}else{
								if (args[i].compareTo("-jsd")==0){
									rootPaths[9]=args[i+1];
								} else if(args[i].compareTo("-cp")==0){
										rootPaths[10]=args[i+1];
								}
							}
						}
					}
				}
			}
		}

		// OUTPUT and TEAS_ROOT reuse -twd, JAVA and JAVAC append bin/java and bin/javac to -jd,
		// and XMLC_CLASSES reuses -twc.
		findDir= new String(rootPaths[0]);
		rootPaths[1]= new String(rootPaths[0]);
		rootPaths[2]= new String(rootPaths[0]);
		rootPaths[5] = new String(rootPaths[4]);
		rootPaths[5] += File.separator+"bin"+File.separator+"java";
		rootPaths[6] = new String(rootPaths[4]);
		rootPaths[6] += File.separator+"bin"+File.separator+"javac";
		rootPaths[7] = new String(rootPaths[3]);

		ConfigSys cf= new ConfigSys();
	}
}
