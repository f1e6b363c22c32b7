/*
 * Holds one news item and converts it to and from a JSONObject through fromJSON and toJSON, using
 * key names equal to the field names. The nested position, jumpTo and styleData objects are
 * handled by the Point, JumpTo and StyleBase implementations. The concrete class of styleData is
 * picked from styleType, so styleType has to be read before styleData is parsed. The readed and
 * collapsedTo fields take part in neither JSON method, so they carry over only through Java
 * serialization, clone or the setters.
 */
package com.melrirel.common.news;

import com.melrirel.common.enums.NewsType;
import com.melrirel.common.geo.Point;
import com.melrirel.common.news.styles.StyleBase;
import com.melrirel.common.notice.JumpTo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

public class NNews implements JSONable, NewsType, Serializable, Cloneable {
    private static final long serialVersionUID = -2153868608110961218L;

    /**
     * 新闻ID
     */
    private Long nnID;
    /**
     * 新闻类型
     */
    private Integer type;
    /**
     * 发表人账号
     */
    private Long uid;
    /**
     * 发表时间
     */
    private Long date;
    /**
     * 坐标地点
     */
    private Point position;

    /**
     * 富文本内容
     */
    private String content;

    /**
     * 纯文本内容
     */
    private String pureContent;

    /**
     * 是否是已读列表中的新闻
     */
    private boolean readed=false;

    //是否还有更多内容,解析时缺省为false
    public Boolean hasMore = false;

    /**
     * Neither read by fromJSON nor written by toJSON; it is set only through setCollapsedTo or
     * direct field access.
     */
    public Long collapsedTo;

    //样式类型,可为null
    private String styleType;

    //扩展数据,可能为空
    private StyleBase styleData;

    //tid,可为null
    private String TID;

    /**
     * Overwrites every JSON-backed field of this object in place and returns this, so callers
     * write new NNews().fromJSON(jo) and cast the result. A missing key gives whatever JSONUtil
     * returns for a missing value, except hasMore, which is forced to false.
     */
    @Override
    public Object fromJSON(JSONObject jo) throws JSONException {
        content = JSONUtil.getString(jo.opt("content"));
        date = JSONUtil.getLong(jo.opt("date"));
        nnID = JSONUtil.getLong(jo.opt("nnID"));

        {
            JSONObject positionjo = jo.optJSONObject("position");
            // A missing or non-object position yields null rather than an empty Point.
            position = positionjo == null ? null : (Point) new Point().fromJSON(positionjo);

            type = JSONUtil.getInteger(jo.opt("type"));
            uid = JSONUtil.getLong(jo.opt("uid"));

            styleType = JSONUtil.getString(jo.opt("styleType"));

            JSONObject styleDataJo = jo.optJSONObject("styleData");

            // styleData is built only when the JSON has a styleData object, and
            // StyleBase.getStyle(styleType) picks its class. If getStyle returns null for this
            // styleType, the nested JSON is dropped and styleData stays null.
            if (styleDataJo != null) {
                //根据不同的样式从json解析相应的样式实体
                this.styleData = StyleBase.getStyle(styleType);
                if (styleData != null)
                    styleData.fromJSON(styleDataJo);
            } else
                styleData = null;

            this.TID = JSONUtil.getString(jo.opt("TID"));

            JSONObject jumpToJo = jo.optJSONObject("jumpTo");
            this.jumpTo = jumpToJo == null ? null : (JumpTo) new JumpTo().fromJSON(jumpToJo);

            this.pureContent = JSONUtil.getString(jo.opt("pureContent"));

            // The null check turns a missing or unparsed hasMore into false, matching the field's
            // initial value.
            this.hasMore = JSONUtil.getBoolean(jo.opt("hasMore"));
            if (hasMore == null) {
                hasMore = false;
            }

        }
        return this;
    }

    /**
     * Writes the same keys fromJSON reads, leaving out readed and collapsedTo. putOpt skips null
     * values, so unset fields produce no key at all instead of a JSON null.
     */
    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject jo = new JSONObject();

        jo.putOpt("content", content);
        jo.putOpt("date", date);
        jo.putOpt("nnID", nnID);

        jo.putOpt("position", position == null ? null : position.toJSON());

        jo.putOpt("type", type);
        jo.putOpt("uid", uid);

        jo.putOpt("styleType", styleType);

        jo.putOpt("styleData", styleData == null ? null : styleData.toJSON());

        jo.putOpt("TID", TID);

        jo.putOpt("jumpTo", jumpTo != null ? jumpTo.toJSON() : null);

        jo.putOpt("pureContent", pureContent);

        jo.putOpt("hasMore", hasMore);

        return jo;
    }

    public Long getNnID() {
        return nnID;
    }

    public void setNnID(Long nnID) {
        this.nnID = nnID;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public Point getPosition() {
        return position;
    }

    public void setPosition(Point position) {
        this.position = position;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPureContent() {
        return pureContent;
    }

    public void setPureContent(String pureContent) {
        this.pureContent = pureContent;
    }

    public boolean isReaded() {
        return readed;
    }

    public void setReaded(boolean readed) {
        this.readed = readed;
    }

    public String getStyleType() {
        return styleType;
    }

    public void setStyleType(String styleType) {
        this.styleType = styleType;
    }

    public StyleBase getStyleData() {
        return styleData;
    }

    public void setStyleData(StyleBase styleData) {
        this.styleData = styleData;
    }

    public String getTID() {
        return TID;
    }

    public void setTID(String TID) {
        this.TID = TID;
    }

    /**
     * Object.clone makes a shallow copy, so the clone shares position, styleData and jumpTo with
     * this object; changing one of those nested objects shows in both.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * 跳转到
     */
    private JumpTo jumpTo;

    public JumpTo getJumpTo() {
        return jumpTo;
    }

    public void setJumpTo(JumpTo jumpTo) {
        this.jumpTo = jumpTo;
    }

    public Boolean getHasMore() {
        return hasMore;
    }

    public void setHasMore(Boolean hasMore) {
        this.hasMore = hasMore;
    }

    public Long getCollapsedTo() {
        return collapsedTo;
    }

    public void setCollapsedTo(Long collapsedTo) {
        this.collapsedTo = collapsedTo;
    }
}
