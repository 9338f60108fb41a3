package com.chinamobile.app.lib.common.data;

/**
 * Empty head type, used as the default head in Resp.
 */
public class BaseHead {

}
