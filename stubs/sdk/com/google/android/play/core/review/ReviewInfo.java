/* Stand-in for Play In-App Review's ReviewInfo: a ticket for one review flow. */
package com.google.android.play.core.review;

public abstract class ReviewInfo
{
}
