package com.ralbevex.cs.core.webreference;

import java.io.Serializable;
import java.util.Date;

/**
 * This class acts as a bean to store webReference records returned by the
 * resolution service.
 * 
 * 
 */
public class WebReferencesBean implements Serializable {

	/**
	 * Kept fixed so serialized instances stay compatible across builds of this class.
	 */
	private static final long serialVersionUID = 4848742735159243535L;

	/**
	 * id, startDate and endDate start null explicitly; the other references also default to null,
	 * httpstatus and patternid to 0, and isDefault to false.
	 */
	private String id = null;
	/**
	 * WebreferenceResolver uses this as the key into the "hosts" map to pick a host URI.
	 */
	private String webroot;
	/**
	 * WebreferenceResolver decodes this value as UTF-8 before using it as a URI path.
	 */
	private String assetURL;
	private String redirectURL;
	private String redirectWebRoot;
	private String assetid;
	private String assettype;
	private String field;
	private int httpstatus;
	private long patternid;
	private boolean isDefault;
	private String template;
	private String wrapper;
	private String params;
	/**
	 * Date getters return the stored instances, not copies, so a caller that mutates one changes
	 * this bean.
	 */
	private Date modifieddate;
	private Date createddate;
	private String dgroup;
	private String fieldIndex;
    private String fieldValue;
	private Date startDate = null;
	private Date endDate = null;

	/**
	 * @return the fieldIndex
	 */
	public String getFieldIndex() {
		return fieldIndex;
	}

	/**
	 * @param fieldIndex
	 *            the fieldIndex to set
	 */
	public void setFieldIndex(String fieldIndex) {
		this.fieldIndex = fieldIndex;
	}

	/**
	 * @return the redirectURL
	 */
	public String getRedirectURL() {
		return redirectURL;
	}

	/**
	 * @param redirectURL
	 *            the redirectURL to set
	 */
	public void setRedirectURL(String redirectURL) {
		this.redirectURL = redirectURL;
	}

	/**
	 * @return the createddate
	 */
	public Date getCreateddate() {
		return createddate;
	}

	/**
	 * @param createddate
	 *            the createddate to set
	 */
	public void setCreateddate(Date createddate) {
		this.createddate = createddate;
	}

	/**
	 * Every field is filled through setters after construction.
	 */
	public WebReferencesBean() {
		super();
	}

	/**
	 * returns the Id
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * returns the WebRoot
	 */
	public String getWebRoot() {
		return webroot;
	}

	public void setWebRoot(String webroot) {
		this.webroot = webroot;
	}

	/**
	 * returns the AssetURL
	 */
	public String getAssetURL() {
		return assetURL;
	}

	public void setAssetURL(String url) {
		this.assetURL = url;
	}

	/**
	 * returns the AssetId
	 */
	public String getAssetid() {
		return assetid;
	}

	public void setAssetid(String assetid) {
		this.assetid = assetid;
	}

	/**
	 * returns the AssetType
	 */
	public String getAssettype() {
		return assettype;
	}

	public void setAssettype(String assettype) {
		this.assettype = assettype;
	}

	/**
	 * returns the field
	 * 
	 * @return
	 */

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	/**
	 * 
	 * returns the HTTPStatus code
	 * 
	 * @return
	 */
	public int getHttpstatus() {
		return httpstatus;
	}

	public void setHttpstatus(int httpstatus) {
		this.httpstatus = httpstatus;
	}

	/**
	 * returns the patternId
	 * 
	 * @return
	 */

	public long getPatternid() {
		return patternid;
	}

	public void setPatternid(long patternid) {
		this.patternid = patternid;
	}

	/**
	 * returns the Default flag
	 * 
	 * @return
	 */

	public boolean getDefault() {
		return isDefault;
	}

	public void setDefault(boolean aDefault) {
		isDefault = aDefault;
	}

	/**
	 * returns the template
	 * 
	 * @return
	 */
	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	/**
	 * returns the wrapper
	 * 
	 * @return
	 */
	public String getWrapper() {
		return wrapper;
	}

	public void setWrapper(String wrapper) {
		this.wrapper = wrapper;
	}

	/**
	 * returns the HTTP Params
	 * 
	 * @return
	 */
	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	/**
	 * 
	 * returns the modifieddate
	 * 
	 * @return
	 */
	public Date getModifieddate() {
		return modifieddate;
	}

	public void setModifieddate(Date modifieddate) {
		this.modifieddate = modifieddate;
	}

	/**
	 * return the redirectWebRoot
	 * 
	 * @return
	 */

	public String getRedirectWebRoot() {

		return redirectWebRoot;
	}

	public void setRedirectWebRoot(String redirectWebRoot) {
		this.redirectWebRoot = redirectWebRoot;

	}

	/**
	 * return the devicegroup string
	 * 
	 * @return
	 */

	public String getDeviceGroup() {
		return dgroup;
	}

	/**
	 * Bean introspection sees this as property "devicegroup", separate from "deviceGroup" read by
	 * getDeviceGroup.
	 */
	public void setDevicegroup(String value) {
		this.dgroup = value;
	}

    public String getFieldValue() {
        return fieldValue;
    }


    public void setFieldValue(String string) {
        fieldValue = string;
    }

	/**
	 * Fields are joined without separators and nulls print as "null": assetURL "/a", assetid "1",
	 * assettype "T", webroot "W" give "AssetURL= /aAssetID= 1AssetType= TWebRoot= W".
	 */
	public String toString() {
		StringBuilder returnString = new StringBuilder("AssetURL= ").append(
				assetURL);
		returnString.append("AssetID= ").append(assetid);
		returnString.append("AssetType= ").append(assettype);
		returnString.append("WebRoot= ").append(webroot);
		return returnString.toString();
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

}
