/*
 * Serializable type with no fields or methods, so it holds no data.
 */
package com.telnemex.chuantu.bean;

import java.io.Serializable;

/**
 * 他人关注的用户（OtherAttentionActivity 只声明了它，未使用任何成员）
 */
public class OtherAttentionBean implements Serializable
{
	private static final long serialVersionUID = -8329749559929304812L;
}
