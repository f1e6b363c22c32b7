/*
 * Base JSON-RPC client: it encodes an invocation as an id, method and params map, and has a
 * subclass's doPost send it. It then decodes the response's error or result. invoke wraps execute
 * with the callback sequence preInvoke, onSuccess or onException, then postInvoke, stopping early
 * once isCancel is set. Static counters are shared by every instance, and so are the request
 * sequence and the Jackson mapper.
 */
package org.json;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

public abstract class JSONRpcClient {

    /**
     * Low 16 bits of each request id; the sequence is shared by all clients.
     */
    private static short REQ_SEQ = 1;

    /**
     * requestCount counts every call that reaches the execute block, including one cancelled just
     * before execute.
     */
    public static int requestCount = 0;
    public static int successCount = 0;
    public static int failureCount = 0;
    
    public static boolean DEBUG = false; 
    
    private static final ObjectMapper objectMapper = new ObjectMapper();

    static {
    	// Unknown keys in a server result are ignored when Jackson maps it to the return type.
    	objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    public boolean isCancel = false;
    
    public JSONRpcClient(){
    }

    /**
     * Exceptions thrown by preInvoke and postInvoke are printed and swallowed, so they never stop
     * the call.
     */
    public void invoke(JSONRpcInvocation invocation, JSONRpcCallback callback) {
        try{
            if (isCancel) return;
        	callback.preInvoke(invocation);
        }catch(Throwable ignore){
        	ignore.printStackTrace();
        }
        
        try {
            if (isCancel) return;
        	Object retval = execute(invocation);
        	successCount++;
            if (isCancel) return;
        	// If onSuccess itself throws, the catch below also runs: failureCount goes up after
        	// successCount and onException receives that throwable.
        	callback.onSuccess(invocation, retval);
        }catch (JSONRpcException e){
        	failureCount++;
            if (isCancel) return;
        	callback.onException(invocation, e);
        }catch(Throwable e){
        	failureCount++;
            if (isCancel) return;
            callback.onException(invocation, e);
        }finally{
        	// The return at the top of this try still passes through finally, so a cancelled call
        	// is counted here too.
        	requestCount++;
        }
        
        try{
            if (isCancel) return;
        	callback.postInvoke(invocation);
        }catch(Throwable ignore){
        	ignore.printStackTrace();
        }
    }
    
    private String getJSONRpcInvocationString(JSONRpcInvocation invocation)
    	throws JSONRpcException, IOException {
        Map<String, Object> map = new HashMap<String, Object>();
        // The invocation id goes in the high bits and the sequence in the low 16: id 3 with
        // sequence 5 gives 3<<16 | 5 = 196613. Once the short wraps from 32767 to -32768, masking
        // with 0xFFFF keeps the low part at 32768.
        map.put("id", (invocation.getId() << 16) | (REQ_SEQ++ & 0xFFFF));
        map.put("method", invocation.getMethod());
        map.put("params", invocation.getParams()); 
        return objectMapper.writeValueAsString(map);
    }
    
    private void DEBUG(String msg) {
    	if (DEBUG) {
    		System.out.println(msg);
    	}
    }
    
    private Object executeInternal(JSONRpcInvocation invocation)
    	 throws JSONRpcException, JSONException, IOException, ClassNotFoundException {
    	// 一、拼装请求语句	
        String request = getJSONRpcInvocationString(invocation);
        DEBUG("[JSONRpcClient] request:" + request);

        // 二、发送请求，得到响应String
        String response = doPost(request, invocation.isRetry());
        DEBUG("[JSONRpcClient] response: " + response);
        
        // An empty or null body is reported with code 594, the same code used for IOException in
        // execute.
        if (response == null || response.length() == 0) {
        	throw new JSONRpcException(594, "response is null", null);
        }
        
        Object rsltObj = null;
        
        JSONObject rspJson = new JSONObject(response);
        
        // 三、判断是否出错， 若有error串，则解析并抛出异常
        if (rspJson.has("error")) {
        	// Always throws, so a response that has both an error and a result is treated as an
        	// error.
        	parseJsonRpcError(invocation, rspJson);
        }
        
        // 四、判断是否有返回值，若有则解析
        if (rspJson.has("result")) {
        	// A response with neither key returns null.
        	rsltObj = parseJsonRpcResult(invocation, rspJson);
        }
        return rsltObj;
    }
    
    /**
     * 解析正确返回的响应Json
     */
    private Object parseJsonRpcResult(JSONRpcInvocation invocation, JSONObject rspJson) 
    		throws JSONException, IOException {
    		
    	Object jo = rspJson.get("result");    		
		Object rtnObj; // 目标结果对象
		
		// Both a JSON null and a missing value give null, before any type lookup.
		if (jo == JSONObject.NULL || jo == null) { // json没有结果返回
			rtnObj = null;
		} else {// 有json结果返回
			
			// 查找方法的返回类型
			Class rtnType = InvocationHelper.getReturnType(invocation.getMethod());
			if (rtnType == null) {
				throw new IllegalArgumentException("ParseJsonRpcResult Error: Not found returnType of:" + invocation.getMethod());
			}
			// For array return types the result is expected to be a JSONArray and is returned as
			// such, without element conversion.
			if (rtnType.isArray()) { // 目标方法返回数组
				rtnObj = (JSONArray)jo;  					
			} else {
				try {// 尝试将json转型为目标类型
					if (jo instanceof JSONObject) {
						// Only JSON objects are mapped by Jackson; strings, numbers and booleans
						// are returned as org.json gave them.
						rtnObj = objectMapper.readValue(jo.toString(), rtnType);
					} else {
						rtnObj = jo;
					}
				} catch (Exception e) {// 若失败,则按通用方式解析
					// The fallback uses the object's javaClass hint if it has one; without a hint
					// the JSONObject itself is returned.
					rtnObj = JSONUtil.fromJSONObject(jo);
				}
			}
		}
		return rtnObj;
    }
    
    /**
     * 解析异常JsonRpc的相应信息
     */
    private void parseJsonRpcError(JSONRpcInvocation invocation, JSONObject rspJson) throws JSONException {
    	// The code defaults to 0 when absent, and detail is kept as its raw JSON value;
    	// DistributeServerAdapter reads it as a JSONObject for code 490.
    	JSONObject jo = rspJson.getJSONObject("error");
    	JSONRpcException jre = new JSONRpcException();
    	jre.setCode(jo.optInt("code", 0));
    	jre.setMessage(jo.optString("message"));
    	if (jo.has("detail")) {
    		jre.setDetail(jo.get("detail"));
    	}
    	throw jre;
    }

    public Object execute(JSONRpcInvocation invocation)
            throws JSONRpcException {
        try {
        	// Every failure leaves this method as a JSONRpcException: an existing one is rethrown,
        	// org.json errors become 590, IO errors 594 and class lookup errors 592.
        	return executeInternal(invocation);
        }catch(JSONRpcException e){
            throw e;
        }catch (JSONException e) {
            throw new JSONRpcException(590, e.getMessage(), e);
        }catch (IOException e) {
            throw new JSONRpcException(594,  e.getMessage(), e);
        }catch (ClassNotFoundException e){
            throw new JSONRpcException(592, e.getMessage(), e);
        }
    }
    
    /**
     * 发送请求，并收到响应
     * @param request 请求String(已经经过jsonRPC请求编码)
     * @param isRetry 是否重试
     * @return 响应String(未经jsonRPC解码)
     */
    protected abstract String doPost(String request, boolean isRetry) throws IOException;
    
}
