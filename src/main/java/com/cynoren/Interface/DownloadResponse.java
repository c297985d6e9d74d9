/*
 * Callbacks that NetworkLoader calls with the outcome of each request, one per kind of result.
 */
package com.cynoren.Interface;

/**
 * Interface for downloading methods
 * 
 */
public interface DownloadResponse {
	public void successResponse(String result);
	
	public void errorResponse(String msg);
	
	public void tokenError();
	
	public void purchasesError();
	
}
