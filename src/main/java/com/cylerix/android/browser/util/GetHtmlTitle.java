/*
 * Fetches a page over a URL and pulls out its title. fetchHtml reads the stream as UTF-8, one line
 * at a time, into one string. extractTitle finds every title element in that string, joins them,
 * and strips the tags.
 */
package com.cylerix.android.browser.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GetHtmlTitle {
  public static String fetchHtml(String temp) {
    URL url = null;
    StringBuffer sb = new StringBuffer();
    BufferedReader in = null;
    try {
      url = new URL(temp);
      // 读取网页全部内容
      in = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"));
      //按行读取
      String temps;
      // readLine drops line terminators and lines are appended directly, so the text has no line
      // breaks and a title split across lines can still be matched.
      while ((temps = in.readLine()) != null) {
        sb.append(temps);
      }
      in.close();
    } catch (MalformedURLException e) {
      System.out.println("你输入的URL格式有问题！请仔细输入");
    } catch (IOException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // Closes the reader if the try block failed before reaching close; the method then returns
      // whatever text was read, possibly empty.
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return sb.toString();
  }

  public static String extractTitle(String temp) {
    List<String> result = new ArrayList<String>();
    // The reluctant match stops at the first closing tag and is case-sensitive, so an uppercase
    // TITLE element is not found.
    String regex = "<title>.*?</title>";
    Pattern p = Pattern.compile(regex);
    Matcher m = p.matcher(temp);
    while (m.find()) {
      result.add(m.group());
    }
    String g = "";
    // Several titles are joined with nothing between them, for example A and B become AB.
    for (int j = 0; j < result.size(); j++) {
      g += result.get(j);
    }
    return stripTags(g);
  }

  public static String stripTags(String temp) {
    return temp.replaceAll("<.*?>", "");
  }
}
