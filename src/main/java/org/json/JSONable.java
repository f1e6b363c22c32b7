/*
 * Interface for objects that convert themselves to and from an org.json JSONObject; JSONUtil and
 * the JSON-RPC client rely on it.
 */
package org.json;

/**
 * JSONable接口
 */
@Deprecated
public interface JSONable {

    /**
     * JSONable接口要求，返回一个构造于<code>this</code>之上的<code>JSONObject</code>。
     *
     * @exception JSONException
     */
    public JSONObject toJSON() throws JSONException;

    /**
     * Callers use the returned object, which may be a new instance rather than the receiver.
     */
    public Object fromJSON(JSONObject jo) throws JSONException;
}
