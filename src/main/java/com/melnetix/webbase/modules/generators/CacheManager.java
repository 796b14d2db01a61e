/*
 * Caches file contents in memory by path, using a map from path to nodes of an LRU list whose head
 * is the most recently used entry. getFile serves a hit through updateCacheNode, which checks the
 * file on disk only once the entry's time-to-live has passed; addToCache evicts from the list's
 * tail until the new bytes fit, then inserts at the head. The cacheMap monitor guards the map, the
 * list and usedCacheSize. Sizes go in as megabytes and times as seconds, but are stored as bytes
 * and milliseconds.
 */
package com.melnetix.webbase.modules.generators;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * 缓存管理
 */
public class CacheManager {


	protected HashMap cacheMap = null;

	/**
	 * Stored in bytes; stays -1 until setMaxCacheSize is called.
	 */
	protected volatile long maxCacheSize = -1L;  // 最大缓存值



	/**
	 * Sum of the sizes of all cached contents in bytes, raised in addToCache and lowered in
	 * removeNode.
	 */
	protected volatile long usedCacheSize = 0;		//已用缓存

	protected long maxFileSize = -1L;

	protected long timeToLive = -1L;

	protected LinkedList lru = null;

	public CacheManager() {
		cacheMap = new HashMap();
		lru = new LinkedList();
	}

	public long getTimeToLive() {
		return timeToLive / 1000;
	}

	public void setTimeToLive(long ttl) {
		// Clamps to the shared minimum, so 3 seconds becomes 5 and is stored as 5000 ms.
		long min = Long.parseLong(CacheParameter.minTimeToLive);
		if (ttl < min) {
			timeToLive = min * 1000;
		} else {
			timeToLive = ttl * 1000;
		}
	}

	public long getMaxCacheSize() {
		return maxCacheSize >> 20;
	}

	public void setMaxCacheSize(long maxCacheSize) {
		long min = Long.parseLong(CacheParameter.minCacheSize);
		if (maxCacheSize < min) {
			// Shifting left by 20 turns megabytes into bytes, so 50 becomes 52428800.
			this.maxCacheSize = min << 20;
		} else {
			this.maxCacheSize = maxCacheSize << 20;
		}
	}

	public long getMaxFileSize() {
		return maxFileSize >> 20;
	}

	public void setMaxFileSize(long maxFileSize) {
		// Compares in megabytes against the current cache limit, so setMaxCacheSize must run
		// first; an oversized request is capped at the whole cache size in bytes.
		if (maxFileSize > getMaxCacheSize()) {
			this.maxFileSize = this.maxCacheSize;
		} else {
			this.maxFileSize = maxFileSize << 20;
		}
	}

	/**
	 * Returns 0 when the path is not cached.
	 */
	public long getLastModified(String path) {
		long lastModified = 0;
		synchronized (cacheMap) { //NOSONAR
			LinkedListNode node = (LinkedListNode) cacheMap.get(path);
			if (node != null) {
				lastModified = ((FileCache) node.getValue()).getLastModifed();
			}
		}
		return lastModified;
	}

	public byte[] getFile(String path) throws IOException, InterruptedException {
		LinkedListNode node = null;
		byte[] content = null;
		synchronized (cacheMap) { //NOSONAR
			if (cacheMap.containsKey(path)) {
				cacheMap.get(path);
				node = (LinkedListNode) cacheMap.get(path);
				content = updateCacheNode(node);
			}
		}
		return content;
	}

	protected void addToCache(String path, byte[] content, long lastModified) throws IOException {
		LinkedListNode node = null;
		FileCache fileCache = new FileCache(path, content, lastModified);
		long newSize = content.length;
		// With maxFileSize still at -1, no content passes this strict check and nothing is cached.
		if (newSize < maxFileSize) {
			// Evicts least recently used entries from the tail until the free space covers the new
			// content.
			while (newSize > maxCacheSize - usedCacheSize) {
				removeLeastValuableNode();
			}

			fileCache.setEnterCacheTime(System.currentTimeMillis());
			synchronized (cacheMap) { //NOSONAR
				usedCacheSize += newSize;
				node = addToFirst(fileCache);
				cacheMap.put(path, node);
			}

		}

	}

	private byte[] updateCacheNode(LinkedListNode node) throws IOException {
		FileCache fileCache = (FileCache) node.getValue();
		String path = fileCache.getAbsPath();
		byte[] content = null;
		// An entry within its time-to-live is served without touching the disk. After that, it is
		// re-stamped and kept only if the file's modification time is unchanged; otherwise it is
		// evicted and null is returned.
		if (fileCache.getEnterCacheTime() + timeToLive < System.currentTimeMillis()) {
			fileCache.setEnterCacheTime(System.currentTimeMillis());
			File file = new File(path);
			if (file.exists()) {
				if (file.lastModified() == fileCache.getLastModifed()) {
					content = fileCache.getContent();
				} else {
					removeNode(node);
				}
			} else {
				removeNode(node);
			}
		} else {
			content = fileCache.getContent();
		}

		// Move the node to the front of the lru list.
		if (content != null) {
			moveNodeToFirst(node);
		}
		return content;
	}

	//从列表中移除一个cache对象
	private void removeLeastValuableNode() {
		// The tail of the list holds the least recently used entry.
		removeNode(lru.peekLast());
	}

	private void removeNode(LinkedListNode node) {
		synchronized (cacheMap) { //NOSONAR
			FileCache fileCache = (FileCache) node.getValue();
			lru.remove(node);
			cacheMap.remove(fileCache.getAbsPath());
			usedCacheSize -= fileCache.getSize();
		}
	}

	private void moveNodeToFirst(LinkedListNode node) {
		synchronized (cacheMap) { //NOSONAR
			lru.moveToFirst(node);
		}
	}

	private LinkedListNode addToFirst(FileCache fileCache) {
		return lru.addFirst(fileCache);
	}
}
