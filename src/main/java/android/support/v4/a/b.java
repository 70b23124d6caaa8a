package android.support.v4.a;

import java.util.concurrent.CountDownLatch;

/**
 * Stores the result of c.e() in a and passes it to c.b or c.a. Latch e counts down after either
 * one.
 */
final class b extends n implements Runnable {
	Object a;
	boolean b;
	  private CountDownLatch e = new CountDownLatch(1);
	  final a_2 c;
	  
	  b(a_2 owner)
	  {
	    this.c = owner;
	  }

	  @Override
	  protected void a(Object o) {
		    try {
		      this.c.b(this, o);
		    }
		    finally
		    {
		      // Done in finally so threads waiting on e are released even if the handler throws.
		      this.e.countDown();
		    }
		  }

		  @Override
		  protected void a()
		  {
		    try
		    {
		      this.c.a(this, this.a);
		    }
		    finally
		    {
		      this.e.countDown();
		    }
		  }

		protected Object a(Void[] inputs) {
		      this.a = this.c.e();
		      return this.a;
		}

	@Override
	protected Object a(Object[] paramArrayOfParams) {
		// The argument must really be a Void[], or the cast throws ClassCastException.
		return a((Void[])paramArrayOfParams);
	}

	@Override
	public void run() {
	      this.b = false;
	      this.c.c();
	}
}
