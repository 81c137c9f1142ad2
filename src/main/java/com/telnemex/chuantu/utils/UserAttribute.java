/*
 * Key strings for user profile attributes: image, fan and follow counts, name, id, location, a
 * random string, image URL, sex and introduction.
 */
package com.telnemex.chuantu.utils;

 public class UserAttribute {
		public final static String IMAGECOUNT = "imageCount";
		public final static String USERNAME = "userName";
		public final static String FANSCOUNT = "fansCount";
		public final static String FOLLOWCOUNT = "followCount";
		public final static String USERID = "userId"; 
		public final static String LOCATION = "location";      
		public final static String RANDOMSTR = "randomStr";
		public final static String IMAGEURL = "imageUrl";      
		public final static String SEX = "sex";
		public final static String INTRODUCTION = "introduction";      


}
