/*
 * Widget subtype that declares nothing beyond its own serialVersionUID.
 */
package com.taldarex.seene.api.widget;

public class UserCollectionWidget extends Widget {

	private static final long serialVersionUID = 2951661159145829861L;

}
