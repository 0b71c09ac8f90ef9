/*
 * Declares two native instance methods whose bodies come from native code linked at runtime.
 */
package net.syronix.tools;

public class APKCertificate {
   //--- native functions
   public native String  getAPKCertificate();
   /**
    * Calling either method before its native code is linked throws UnsatisfiedLinkError.
    */
   public native boolean checkAPKCertificate();
}
