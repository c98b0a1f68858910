/*
 * Orders news newest first by its createtime number, using an in-place bubble sort; an empty or
 * non-numeric createtime counts as 0 and sinks to the end. For example, createtimes 300, blank,
 * 500 become 500, 300, blank.
 */
package com.evnevia.xindong.util;

import com.evnevia.xindong.entity.News;

import java.util.List;

public class ListUtils {
	public static void newsSort(List<News> suggests){
		for (int i = suggests.size() - 1; i > 0; i--) {
			for (int j = 0; j < i; j++) {
				long iTime = getLong(suggests.get(j + 1));
				long jTime = getLong(suggests.get(j));
				if (iTime > jTime) {
					News t = suggests.get(j);
					suggests.set(j, suggests.get(j + 1));
					suggests.set(j + 1, t);
				}
			}
		}
	}

	public static long getLong(News news) {
		long l = 0;
		if (news != null && news.getCreatetime() != null && !news.getCreatetime().equals("")) {
			try {
				l = Long.parseLong(news.getCreatetime());
			} catch (Exception e) {
			}
		}
		return l;
	}
}
