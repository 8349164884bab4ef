/*
 * Request descriptor that implements IMTopRequest. It carries an API name, version "1.0" and two
 * false flags as defaults, plus nine nullable string parameters that callers fill in through
 * setters. No parameter is validated or given a default, so any value left unset stays null when
 * the object is read. The request context is never kept: the getter always returns null and the
 * setter ignores its argument.
 */
package com.aliyun.alink.business.acache.ocache.mtop;

import com.aliyun.alink.business.mtop.IMTopRequest;

public class MtopAlinkAlinkappDsirGetRouterRequest implements IMTopRequest {

  /**
   * These are instance fields, not constants, because the matching setters let a caller override
   * the API name and version on each object.
   */
  private String API_NAME = "mtop.alink.alinkapp.dsir.get.router";
  private String VERSION = "1.0";
  /**
   * Both flags start as false and can be changed through setNEED_ECODE and setNEED_SESSION.
   */
  private boolean NEED_ECODE = false;
  private boolean NEED_SESSION = false;
  private String boneEnv = null;
  private String boneKey = null;
  private String appVersion = null;
  private String rnVersion = null;
  private String boneVersion = null;
  private String bizCode = null;
  private String bonePlatform = null;
  private String boneAppKey = null;
  private String userId = null;


  public String getAPI_NAME() {
    return API_NAME;
  }

  public String getVERSION() {
    return VERSION;
  }

  public boolean isNEED_ECODE() {
    return NEED_ECODE;
  }

  public boolean isNEED_SESSION() {
    return NEED_SESSION;
  }

  public String getBoneEnv() {
    return boneEnv;
  }

  public void setBoneEnv(String boneEnv) {
    this.boneEnv = boneEnv;
  }

  public String getBoneKey() {
    return boneKey;
  }

  public void setBoneKey(String boneKey) {
    this.boneKey = boneKey;
  }

  public String getAppVersion() {
    return appVersion;
  }

  public void setAppVersion(String appVersion) {
    this.appVersion = appVersion;
  }

  public String getRnVersion() {
    return rnVersion;
  }

  public void setRnVersion(String rnVersion) {
    this.rnVersion = rnVersion;
  }

  public String getBoneVersion() {
    return boneVersion;
  }

  public void setBoneVersion(String boneVersion) {
    this.boneVersion = boneVersion;
  }

  public String getBizCode() {
    return bizCode;
  }

  public void setBizCode(String bizCode) {
    this.bizCode = bizCode;
  }

  public String getBonePlatform() {
    return bonePlatform;
  }

  public void setBonePlatform(String bonePlatform) {
    this.bonePlatform = bonePlatform;
  }

  public String getBoneAppKey() {
    return boneAppKey;
  }

  public void setBoneAppKey(String boneAppKey) {
    this.boneAppKey = boneAppKey;
  }

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public void setAPI_NAME(String API_NAME) {
    this.API_NAME = API_NAME;
  }

  public void setVERSION(String VERSION) {
    this.VERSION = VERSION;
  }

  public void setNEED_ECODE(boolean NEED_ECODE) {
    this.NEED_ECODE = NEED_ECODE;
  }

  public void setNEED_SESSION(boolean NEED_SESSION) {
    this.NEED_SESSION = NEED_SESSION;
  }

  /**
   * Always null, because setRequestContext stores nothing.
   */
  @Override
  public String getRequestContext() {
    return null;
  }

  /**
   * Ignores the given context, so a later getRequestContext still returns null.
   */
  @Override
  public void setRequestContext(String s) {

  }
}
