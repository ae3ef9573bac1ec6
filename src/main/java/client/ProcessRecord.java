/*
 * Abstract base whose subclasses define how their temporary files are deleted.
 */
package client;

public abstract class ProcessRecord {
	public abstract void deleteTempFile();
}
