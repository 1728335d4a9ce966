/*
 * Holds one image attachment, tied to a financing entry by FINANCING_ID, and nests further records
 * of the same type in ATTACHMENT_DATA_SET.
 */
package com.welbelor.rongtou.model;

import java.util.List;

public class AttachmentImage extends BaseModel {
	public int ATTACHMENT_ID;
	public String ATTACHMENT_NAME;
	public String ATTACHMENT_PATH;
	public String ATTACHMENT_CREATOR;
	public String ATTACHMENT_TIME;
	public int FINANCING_ID;
	public String ATTACHMENT_STATE;
	public List<AttachmentImage> ATTACHMENT_DATA_SET;
}
