/*
 * Unchecked exception for SVG parsing errors that carries a message, a cause, or both.
 */
package com.lanbera.lib.customshapeimageview.svgandroid;

public class SVGParseException extends RuntimeException
{
   public SVGParseException(String message)
   {
      super(message);
   }

   public SVGParseException(String message, Throwable e)
   {
      super(message, e);
   }

   public SVGParseException(Throwable e)
   {
      super(e);
   }
}
