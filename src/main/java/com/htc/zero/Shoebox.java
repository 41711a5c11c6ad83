/*
 * Holds constants and helpers for addressing a relevance engine in another package: the component
 * used to submit to it, and content URIs for its rank and weights providers. Rank builds
 * collection URIs by appending path segments. The deprecated RankUri builder assembles a rank URI
 * as text, with optional path segments and query flags.
 */
package com.htc.zero;

import android.content.ComponentName;
import android.net.Uri;

public interface Shoebox {

    public static interface Intents {

        /**
         * An explicit target component, so an intent carrying it is delivered to that class rather
         * than resolved by action.
         */
        static final ComponentName ACTION_SUBMIT_COMPONENT = new ComponentName(
                "com.htc.zero",
                "com.htc.zero.engine.RelevanceEngine");
    }
    
	static class Rank {

		public static final Uri CONTENT_URI = 
				Uri.parse("content://com.htc.zero.engine.provider.rank/rank");

		/**
		 * Uri of a collection's groups, e.g. content://com.htc.zero.engine.provider.rank/rank/memory.
		 */
		public static Uri getCollectionUri(String collection) {
			return Uri.withAppendedPath(CONTENT_URI, collection);
		}

		/**
		 * Appends the id in decimal as one more segment: collection "memory" with id 12 gives
		 * .../rank/memory/12.
		 */
		public static Uri getCollectionUri(String collection, long collectionId) {
			return Uri.withAppendedPath(getCollectionUri(collection), String.valueOf(collectionId));
		}
		
		@Deprecated
		public static RankUri rankUri() {
			return new RankUri();
		}
		
		@Deprecated
		public static class RankUri {
			
			private boolean mHighlight;
			private boolean mSignature;
			private String mSeed;
			private boolean mCover;
			private String mCollection;
			private String mCollectionId;
			private String mExtra;
			
			protected RankUri() {
				
			}
			
			@Deprecated
			public RankUri withCollection(String collection, String collectionId) {
				mCollection = collection;
				mCollectionId = collectionId;
				return this;
			}

			/**
			 * A null id makes build leave out the id segment, giving only the collection path.
			 */
			public RankUri withCollection(String collection) {
				return withCollection(collection, null);
			}

			public RankUri withCollection(String collection, long collectionId) {
				return withCollection(collection, String.valueOf(collectionId));
			}

			public RankUri cover() {
				mCover = true;
				return this;
			}

			public RankUri withExtra(String extra) {
				mExtra = extra;
				return this;
			}
			
			@Deprecated
			public Uri build() {			
				// The URI is assembled as a string from the same authority and path as
				// CONTENT_URI, then parsed once at the end.
				StringBuilder builder = new StringBuilder(100);
				builder.append("content://").append("com.htc.zero.engine.provider.rank").append("/rank");
				if (mCollection != null) {
					builder.append("/").append(mCollection);
				}
				if (mCollectionId != null) {
					builder.append("/").append(mCollectionId);
				}
				builder.append('?');
				boolean marker = false;
				if (mHighlight) {
					builder.append("highlight");
					marker = true;
				}
				if (mSignature) {
					if (marker) builder.append('&');
					builder.append("signature");
					marker = true;
				}
				if (mSeed != null) {
					if (marker) builder.append('&');
					builder.append(mSeed);
					marker = true;
				}
				if (mCover) {
					if (marker) builder.append('&');
					builder.append("cover");
					marker = true;
				}
				if (mExtra != null) {
					if (marker) builder.append('&');
					builder.append(mExtra);
				}
				
				return Uri.parse(builder.toString());
			}	
		}
	}

	/**
	 * Weights provider: ranks computed from the imported weights (path "all" or "new").
	 */
	static class Weights {
		public static final Uri CONTENT_URI =
				Uri.parse("content://com.htc.zero.engine.provider.weight/weights");
	}

	/**
	 * Weights provider: raw weight entries (source, fid, weight, value) submitted by apps.
	 */
	static class WeightsImport {
		public static final Uri CONTENT_URI =
				Uri.parse("content://com.htc.zero.engine.provider.weight/import");
	}
}
