/*
 * Three public fields: a creation Date and the strings vnocode and ps, all null until assigned.
 */
package com.chinamobile.app.lib.common.data;

import java.util.Date;

public class GZVO {
	
	public Date createAt;
	public String vnocode;
	public String ps;
	
}
