// Stand-in for the Facebook SDK's GameRequestContent (the real SDK is not served here): only the members the Mars SDK calls.
package com.facebook.share.model;

public final class GameRequestContent
{
	public enum Filters
	{
		/**
		 * Only this filter exists here, and the real enum also has APP_USERS.
		 */
		APP_NON_USERS
	}

	private final String title;
	private final String message;
	private final Filters filters;

	private GameRequestContent(Builder builder)
	{
		this.title = builder.title;
		this.message = builder.message;
		this.filters = builder.filters;
	}

	public String getTitle()
	{
		return title;
	}

	public String getMessage()
	{
		return message;
	}

	public Filters getFilters()
	{
		return filters;
	}

	public static class Builder
	{
		private String title;
		private String message;
		private Filters filters;

		public Builder setTitle(String title)
		{
			this.title = title;
			return this;
		}

		public Builder setMessage(String message)
		{
			this.message = message;
			return this;
		}

		public Builder setFilters(Filters filters)
		{
			this.filters = filters;
			return this;
		}

		public GameRequestContent build()
		{
			return new GameRequestContent(this);
		}
	}
}
