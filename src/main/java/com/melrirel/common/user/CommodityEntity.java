package com.melrirel.common.user;

import com.google.code.morphia.annotations.Entity;
import com.google.code.morphia.annotations.Id;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONable;

/**
 * Stored through Morphia without a class-name field. resId is the document id.
 */
@Entity(noClassnameStored = true)
public class CommodityEntity implements JSONable {
	@Id
	Long resId;
	String subject;
	String body;
	String priceDisc;
	Float price;
	Integer coinNum;

	/**
	 * @return the subject
	 */
	public String getSubject() {
		return subject;
	}

	/**
	 * @param subject
	 *            the subject to set
	 */
	public void setSubject(String subject) {
		this.subject = subject;
	}

	/**
	 * @return the body
	 */
	public String getBody() {
		return body;
	}

	/**
	 * @param body
	 *            the body to set
	 */
	public void setBody(String body) {
		this.body = body;
	}

	/**
	 * @return the priceDisc
	 */
	public String getPriceDisc() {
		return priceDisc;
	}

	/**
	 * @param priceDisc
	 *            the priceDisc to set
	 */
	public void setPriceDisc(String priceDisc) {
		this.priceDisc = priceDisc;
	}

	/**
	 * @return the resId
	 */
	public Long getResId() {
		return resId;
	}

	/**
	 * @param resId
	 *            the resId to set
	 */
	public void setResId(Long resId) {
		this.resId = resId;
	}

	/**
	 * @return the price
	 */
	public Float getPrice() {
		return price;
	}

	/**
	 * @param price
	 *            the price to set
	 */
	public void setPrice(Float price) {
		this.price = price;
	}

	public Integer getCoinNum() {
		return coinNum;
	}

	public void setCoinNum(Integer coinNum) {
		this.coinNum = coinNum;
	}

	/**
	 * A single mapper is shared by all instances. A Jackson ObjectMapper can be shared across
	 * threads once it is configured.
	 */
	private static final ObjectMapper _objectMapper = new ObjectMapper();

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject object = null;
		// Any serialization failure is printed and swallowed, so this method returns null instead
		// of throwing.
		try {
			String jsonstr = _objectMapper.writeValueAsString(this);
			object = new JSONObject(jsonstr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}

	@Override
	public CommodityEntity fromJSON(JSONObject jo) throws JSONException {
		// Builds a new instance and leaves this one unchanged. Missing keys give defaults: empty
		// strings, 0 for coinNum and resId, and NaN for price.
		CommodityEntity c = new CommodityEntity();
		c.body = jo.optString("body");
		c.coinNum = jo.optInt("coinNum");
		c.price = (float) jo.optDouble("price");
		c.priceDisc = jo.optString("priceDisc");
		c.resId = jo.optLong("resId");
		c.subject = jo.optString("subject");
		return c;
	}
}
