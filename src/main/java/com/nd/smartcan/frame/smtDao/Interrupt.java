package com.nd.smartcan.frame.smtDao;

public final class Interrupt {
	 /**
	  * The field is volatile so that a cancel on one thread is seen by other threads checking
	  * isCanceled without locking.
	  */
	 private volatile boolean canceled;

	     /**
	      * Marks this as canceled. Safe to invoke from any thread.
	      */
	     public void cancel() {
	         canceled = true;
	     }

	     /**
	      * Returns true if {@link #cancel} has been called.
	      */
	     public boolean isCanceled() {
	         return canceled;
	     }
}
