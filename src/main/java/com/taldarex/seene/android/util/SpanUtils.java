/*
 * Adds clickable SeeneLinkSpans to text in place and returns the same SpannableString. When a
 * LinksProvider supplies links, their positions are shifted to match Java's UTF-16 indexes;
 * otherwise @mentions and #hashtags are found by regex and each match becomes its own link target.
 */
package com.taldarex.seene.android.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;

import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.ui.util.SeeneLinkListener;
import com.taldarex.seene.android.ui.util.SeeneLinkSpan;
import com.taldarex.seene.api.Link;
import com.taldarex.seene.api.LinksProvider;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers for SpannableStrings
 */
public class SpanUtils {
  public static final Pattern MENTION_PATTERN = Pattern.compile("@([A-Za-z0-9_-]+)");
  public static final Pattern HASHTAG_PATTERN = Pattern.compile("#\\w+");

  // Don't instantiate me.
  private SpanUtils() {
  }

  /**
   * Without a provider, only the regex-based mention and hashtag links are added.
   */
  public static SpannableString addLinks(Context context, SpannableString content,
      SeeneLinkListener onLinkListener) {
    return addLinks(context, content, onLinkListener, null);
  }

  public static SpannableString addLinks(Context context, SpannableString content,
      SeeneLinkListener onLinkListener, LinksProvider linksProvider) {
    CharSequence text = content.subSequence(0, content.length());

    if (!TextUtils.isEmpty(text)) {
      int linkColor = context.getResources().getColor(R.color.theme_accent_2);

      if (linksProvider != null && linksProvider.getLinks() != null
          && !linksProvider.getLinks().isEmpty()) {
        // Find the offsets of high surrogates in the content, so link locations
        // can be shifted by the number of surrogate pairs before them.
        ArrayList<Integer> surrogateOffsets = new ArrayList<Integer>();
        // Collects indexes of high surrogates in ascending order, one per character outside the
        // Basic Multilingual Plane.
        for (int i = 0; i < text.length(); ++i) {
          char c = text.charAt(i);
          if (c >= Character.MIN_SURROGATE && c <= Character.MAX_SURROGATE
              && Character.isHighSurrogate(c)) {
            surrogateOffsets.add(i);
          }
        }
        for (Link link : linksProvider.getLinks()) {
          int[] span = new int[] { link.getLocation(),
              link.getLocation() + link.getLength() };
          // Push out the location by the number of surrogates we're behind
          int surrogateDepth = 0;
          int endDepth = 0;
          // endDepth counts surrogates before the end and surrogateDepth only those before the
          // start, each compared against the position already shifted so far.
          for (Integer location : surrogateOffsets) {
            // Offsets are collected in ascending order, so the first one at or past the end ends
            // the count.
            if (span[1] + endDepth <= location) {
              break;
            }
            ++endDepth;
            if (location < span[0] + surrogateDepth) {
              ++surrogateDepth;
            }
          }
          // Link positions count such a character as one; for an emoji followed by " @bob", a link
          // at 2 with length 4 becomes chars 3 to 7, since one surrogate precedes both ends.
          span[0] += surrogateDepth;
          span[1] += endDepth;
          // The end is clamped to one less than the text length when the shift pushes it past the
          // end.
          if (span[1] > text.length()) {
            // don't allow the end position to push past the end
            span[1] = text.length() - 1;
          }

          content.setSpan(new SeeneLinkSpan(link.getTarget(), onLinkListener, linkColor), span[0],
              span[1], 0);
        }
      } else {
        ArrayList<int[]> spans = new ArrayList<int[]>();
        spans.addAll(getSpans(text, SpanUtils.MENTION_PATTERN));
        spans.addAll(getSpans(text, SpanUtils.HASHTAG_PATTERN));

        // Each link's target is the matched text itself, including its leading @ or #.
        for (int[] span : spans) {
          content.setSpan(
              new SeeneLinkSpan(text.subSequence(span[0], span[1]).toString(),
                  onLinkListener, linkColor), span[0], span[1], 0);
        }
      }
    }

    return content;
  }

  /**
   * Returns the start and exclusive end of every match, in order; an empty list when nothing
   * matches.
   */
  private static ArrayList<int[]> getSpans(CharSequence body, Pattern pattern) {
    ArrayList<int[]> spans = new ArrayList<int[]>();
    Matcher matcher = pattern.matcher(body);
    while (matcher.find()) {
      int[] newSpan = new int[2];
      newSpan[0] = matcher.start();
      newSpan[1] = matcher.end();
      spans.add(newSpan);
    }
    return spans;
  }

}
