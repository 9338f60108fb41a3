/*
 * A type with no members, used by Resp as the type of its body.
 */
package com.chinamobile.app.lib.common.data;

public class BaseBody {
	
}
