package com.melrirel.common.sns;

/**
 * @message the token base
 */
public abstract class TokenBase{
	protected abstract void generateSnsToken(String[] tokenValues);
	public abstract int getSnsType();
	public abstract String toTokenStr();
	private String snsUID;
	
	/**
	 * A null or empty string does nothing. Otherwise the string is split on '&' and the pieces are
	 * handed to the subclass.
	 */
	public void fromTokenStr(String tokenStr){
		if (tokenStr != null && !tokenStr.equals("")) {
			
			if (tokenStr != null && !tokenStr.equals("")) {
				String[] arrytoken = tokenStr.split("&");
				generateSnsToken(arrytoken);
			} 
		}		
	}
	
	public String getSnsUID() {
		return snsUID;
	}

	public void setSnsUID(String snsUID) {
		this.snsUID = snsUID;
	}
	/**
	 * @message if the param can't be found ,return null
	 * @param part
	 * @param param
	 * @return the trimmed value after "param=", or null
	 */
	protected String getParameter(String[] part, String param){
    	String tempToken;
    	String returnValue = null;
    	if ( param != null && part != null){
			for(String value:part){
				// Every piece that starts with "param=" is checked, so when a key repeats, the
				// last match wins.
				if(value != null && value.startsWith(param+"=")){
					tempToken = value;
					String[] keyAndValue = tempToken.split("=");
					// Only the text between the first and second '=' is kept. "k=a=b" gives "a".
					// "k=" splits to one piece, so the result stays null.
					if(keyAndValue.length>1 && keyAndValue[1]!=null)
					{
						returnValue = tempToken.split("=")[1].trim();
					}
				}
			}
    	}
		return returnValue; 
	}
}
