// Stand-in for the Facebook SDK's SharePhotoContent (the real SDK is not served here): only the members the Mars SDK calls.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public final class SharePhotoContent extends ShareContent
{
	private final List<SharePhoto> photos;

	private SharePhotoContent(Builder builder)
	{
		this.photos = new ArrayList<SharePhoto>(builder.photos);
	}

	public List<SharePhoto> getPhotos()
	{
		return photos;
	}

	public static final class Builder
	{
		private final List<SharePhoto> photos = new ArrayList<SharePhoto>();

		public Builder addPhoto(SharePhoto photo)
		{
			photos.add(photo);
			return this;
		}

		public SharePhotoContent build()
		{
			return new SharePhotoContent(this);
		}
	}
}
