/*
 * Counts steps toward a total and, when enableBar is true, rewrites one console line with the
 * whole percentage, ending the line and restarting at the last step.
 */
package com.quadelor.integracaoebs.util;

public class ProgressBar {
      private int     step;
      private int     steps;
      private boolean enableBar = false;

      public ProgressBar(int steps){
            this.steps = steps;

            step = 0;
      }

      public void Step(){
            if (enableBar == true) {

                  if (step < steps) {
                        step++;

                        // Prints only when the integer percent changes: with steps 200, step 1
                        // gives 0 and 0 and is skipped, while step 2 gives 0 and 1 and prints 1%.
                        if ((((step - 1) * 100) / steps) != ((step * 100) / steps)) {
                              System.out.format("\r%3d%%", (100 * step) / steps);
                        }

                        if (step == steps) {
                              System.out.println("");
                              step = 0;
                        }
                  }
            }
      }

      public void reset(){
            step = 0;
      }

      public void reset(int steps){
            step = 0;
            this.steps = steps;
      }
}
