/*
 * Reads SVG path data one character at a time and replays each command onto an android Path.
 * Between commands it keeps three points: the current point, the start of the current subpath and
 * the last cubic control point. Each pass of the loop reads a command letter, or infers one when a
 * bare number repeats the previous command, then reads that command's numbers from the helper. It
 * makes relative coordinates absolute where the following Path call or a later command needs them,
 * then updates the tracked points. Arc commands read their arguments and move the current point to
 * the arc's end through drawArc.
 */
package com.lanbera.lib.customshapeimageview.svgandroid;

import android.graphics.Path;

/**
 * Parses SVG path data into an android Path.
 */
public class PathParser
{

   /**
    * Appends to the given path without resetting it, and pathDefinition must be non-null. The loop
    * ends once the helper's position, which charAt uses to index pathDefinition, reaches the
    * string's length.
    */
   public static void parse(String pathDefinition, Path path)
   {
      int pathLength = pathDefinition.length();
      ParserHelper ph = new ParserHelper(pathDefinition, 0);
      ph.skipWhitespace();
      // Absolute current point, kept up to date because H, V and the relative C, S and A commands
      // are resolved against it.
      float lastX = 0;
      float lastY = 0;
      // Second control point of the previous cubic, which S reflects through the current point to
      // get its first control point.
      float lastX0 = 0;
      float lastY0 = 0;
      // Start of the current subpath, so Z can move the current point back there.
      float nextX0 = 0;
      float nextY0 = 0;
      // Zero until a command letter is read, so a bare number at the very start matches neither
      // repeat branch below.
      char prevCmd = 0;
      while (ph.pos < pathLength)
      {
         char cmd = pathDefinition.charAt(ph.pos);
         switch (cmd)
         {
            case '-':
            case '+':
            case '.':
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
               // A number without a command letter repeats the previous command;
               // coordinates following a moveto are implicit linetos
               if (prevCmd == 'm' || prevCmd == 'M')
               {
                  // 'M' - 1 is 'L' and 'm' - 1 is 'l', so each extra pair becomes a lineto of the
                  // same relativity. prevCmd stays the moveto, so every following pair also maps
                  // to a lineto.
                  cmd = (char) (prevCmd - 1);
                  // Breaking here skips advance(), so the position stays on the number and the
                  // argument reads below consume it.
                  break;
               }
               else if (prevCmd == 'c' || prevCmd == 'C' || prevCmd == 'l' || prevCmd == 'L'
                     || prevCmd == 's' || prevCmd == 'S' || prevCmd == 'h' || prevCmd == 'H'
                     || prevCmd == 'v' || prevCmd == 'V' || prevCmd == 'a' || prevCmd == 'A')
               {
                  // prevCmd is left unchanged, so the command keeps repeating for as long as bare
                  // numbers follow.
                  cmd = prevCmd;
                  break;
               }
            default:
               // Consumes the command letter and records it as the command a following bare number
               // would repeat.
               ph.advance();
               prevCmd = cmd;
         }

         // Each lowercase label sets cmdRelative and falls through to its uppercase handler.
         // wasCurve marks commands that leave lastX0/lastY0 set for a following S.
         boolean cmdRelative = false;
         boolean wasCurve = false;
         switch (cmd)
         {
            case 'z':
            case 'Z':
               // After closing, moving to the subpath start makes later relative commands measure
               // from there, and all tracked points are reset to match.
               path.close();
               path.moveTo(nextX0, nextY0);
               lastX0 = nextX0;
               lastY0 = nextY0;
               lastY = nextY0;
               lastX = nextX0;
               // Set so the step after the switch does not overwrite lastX0/lastY0, which already
               // hold the subpath start.
               wasCurve = true;
               break;

            case 'm':
               cmdRelative = true;
            case 'M':
            {
               // moveto argument sequence: x, y
               float x = ph.nextFloat();
               float y = ph.nextFloat();

               if (cmdRelative)
               {
                  // A relative subpath start is the current point plus the offset; for example, at
                  // (10,5) "m 3 4" starts the subpath at (13,9).
                  nextX0 = lastX + x;
                  nextY0 = lastY + y;
                  path.rMoveTo(x, y);
                  lastX += x;
                  lastY += y;
               }
               else
               {
                  nextX0 = x;
                  nextY0 = y;
                  path.moveTo(x, y);
                  lastX = nextX0;
                  lastY = nextY0;
               }
               break;
            }

            case 'l':
               cmdRelative = true;
            case 'L':
            {
               float x = ph.nextFloat();
               float y = ph.nextFloat();

               if (cmdRelative)
               {
                  // Path's relative call takes the raw offsets, so only the tracked point needs
                  // the addition.
                  path.rLineTo(x, y);
                  lastX += x;
                  lastY += y;
               }
               else
               {
                  path.lineTo(x, y);
                  lastX = x;
                  lastY = y;
               }
               break;
            }

            case 'h':
               cmdRelative = true;
            case 'H':
            {
               // horizontal lineto
               float x = ph.nextFloat();

               if (cmdRelative)
               {
                  // A relative horizontal step passes a zero dy so y stays unchanged.
                  path.rLineTo(x, 0);
                  lastX += x;
               }
               else
               {
                  // Absolute H needs the current y, which is why lastY must stay correct even
                  // after relative commands.
                  path.lineTo(x, lastY);
                  lastX = x;
               }
               break;
            }

            case 'v':
               cmdRelative = true;
            case 'V':
            {
               // vertical lineto
               float y = ph.nextFloat();

               if (cmdRelative)
               {
                  path.rLineTo(0, y);
                  lastY += y;
               }
               else
               {
                  path.lineTo(lastX, y);
                  lastY = y;
               }

               break;
            }

            case 'c':
               cmdRelative = true;
            case 'C':
            {
               // curveto argument sequence
               float x1 = ph.nextFloat();
               float y1 = ph.nextFloat();
               float x2 = ph.nextFloat();
               float y2 = ph.nextFloat();
               float x = ph.nextFloat();
               float y = ph.nextFloat();

               if (cmdRelative)
               {
                  // All three points are made absolute so that cubicTo and the stored control
                  // point share one coordinate space.
                  x += lastX;
                  x1 += lastX;
                  x2 += lastX;
                  y += lastY;
                  y1 += lastY;
                  y2 += lastY;
               }

               lastX0 = x2;
               lastY0 = y2; // store control point2 for next iteration
               path.cubicTo(x1, y1, x2, y2, x, y);
               lastX = x;
               lastY = y;
               wasCurve = true;
               break;
            }

            case 's':
               cmdRelative = true;
            case 'S':
            {
               // shorthand/smooth curveto argument sequence
               float x2 = ph.nextFloat();
               float y2 = ph.nextFloat();
               float x = ph.nextFloat();
               float y = ph.nextFloat();

               if (cmdRelative)
               {
                  x2 += lastX;
                  x += lastX;
                  y2 += lastY;
                  y += lastY;
               }

               // The first control point mirrors the previous second control point through the
               // current point: with current (10,4) and previous (6,2) it is (14,6). After a
               // non-curve command lastX0 equals lastX, so x1 is simply the current point.
               float x1 = 2 * lastX - lastX0;
               float y1 = 2 * lastY - lastY0;

               path.cubicTo(x1, y1, x2, y2, x, y);

               lastX0 = x2;
               lastY0 = y2; // store control point2 for next iteration
               lastX = x;
               lastY = y;
               wasCurve = true;
               break;
            }

            case 'a':
               cmdRelative = true;
            case 'A':
            {
               // elliptical arc argument sequence
               float rx = ph.nextFloat();
               float ry = ph.nextFloat();
               float theta = ph.nextFloat();
               // Flags are read as numbers and truncated to int, so "1" and "1.0" both give 1.
               int largeArcFlag = (int) ph.nextFloat();
               int sweepFlag = (int) ph.nextFloat();

               float x = ph.nextFloat();
               float y = ph.nextFloat();

               if (cmdRelative)
               {
                  // Only the end point is made relative. The radii and rotation are used as given.
                  x += lastX;
                  y += lastY;
               }

               drawArc(path, lastX, lastY, x, y, rx, ry, theta, largeArcFlag, sweepFlag);
               lastX = x;
               lastY = y;
               break;
            }
         }
         // Without a curve the reflected control point is the current point
         if (!wasCurve)
         {
            lastX0 = lastX;
            lastY0 = lastY;
         }
         // Skipping whitespace before the loop test lets trailing spaces end the loop instead of
         // being read as a command.
         ph.skipWhitespace();
      }
   }

   // Arcs are not drawn.
   private static void drawArc(Path p, float lastX, float lastY, float x, float y,
                               float rx, float ry, float theta, int largeArcFlag, int sweepFlag)
   {

   }
}
