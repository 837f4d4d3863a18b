package cn.com.norverio.wapgw;

import java.io.InputStream;
import java.util.Properties;

/**
 * 错误码转换类
 *
 */
public class ErrorCodeConvertor {
	
	
	/**
	 * Prints the text mapped to code 3109 in the Chinese error-code resource, or an empty line if
	 * it is absent.
	 */
	public static void main(String[] args){
		ErrorCodeConvertor x = ErrorCodeConvertor.getInstance();
		System.out.println(x.getErrorMeaning("3109"));
	}
	 
	private static final String ERROR_CODE_LIST_CN = "error_code_list_zh_CN.properties";
		
	private ErrorCodeConvertor(){}
	
	public static ErrorCodeConvertor getInstance(){
		return instance;
	}
	
	/**
	 * Reloads the properties resource on every call. Returns "" when the code is not listed or the
	 * resource cannot be read.
	 */
	public String getErrorMeaning(String code){
		String ret = "";
		ClassLoader classLoader = ErrorCodeConvertor.class.getClassLoader();
		// Locals, so that calls on other threads share neither the properties nor the stream.
		Properties p = new Properties();
		InputStream is = null;
		try{
			is = classLoader.getResourceAsStream(ERROR_CODE_LIST_CN);
			p.load(is);
			ret = p.getProperty(code);
			if(null == ret){
				ret = "";
			}
		}catch(Exception e){
			// unknown code or missing resource: keep the current value
		}finally{
			// The stream is null when the resource is not found; closeStream skips it.
			closeStream(is);
		}
		return ret;		
	}
		
	private static void closeStream(InputStream is) {
		try {
		    if (null != is) {
		        is.close();
		        is = null;
		    }
		} catch (Exception e) {
		    // ignore
		}
	}
	
	/**
	 * Created once, at class initialization, so getInstance never returns null.
	 */
	private static final ErrorCodeConvertor instance = new ErrorCodeConvertor();	
}
