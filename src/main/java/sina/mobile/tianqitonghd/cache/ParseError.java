package sina.mobile.tianqitonghd.cache;

/**
 * Holder for a parser's failure code and message; it has no getters.
 */
public final class ParseError {
	/**
	 * Both fields stay null until their setters are called.
	 */
	private String code;
	private String message;
	
	public void setCode(String code) {
		this.code = code;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
}
