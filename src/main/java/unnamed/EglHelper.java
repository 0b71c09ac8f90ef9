/*
 * Sets up EGL10 so OpenGL ES 2 can render into a SurfaceTexture. initialize gets and initializes
 * the default display and picks an RGB565 window config. createContext and createSurface both
 * depend on that display and config, and makeCurrent binds them before drawing; swapBuffers
 * presents each frame. Failures are logged to the Journal and reported as false, null or -1 rather
 * than thrown. release destroys the context and surface, terminates the display and clears the
 * initialized flag, so the next initialize runs in full.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

import net.syronix.metatrader4.tools.Journal;

public class EglHelper
{
  private EGL10         egl        = null;
  private EGLDisplay    display    = null;
  private EGLContext    context    = null;
  private EGLConfig     config     = null;
  private EGLSurface    surface    = null;
  /**
   * Set only once initialize has both a display and a config; release clears it.
   */
  private boolean       initialized= false;

  /**
   * Reused out-parameter for eglQuerySurface, so size queries allocate nothing.
   */
  private final int[]   eglResult  = { 0 };
  
  /**
   * Returns the first config that matches 5/6/5 color bits exactly and supports window surfaces.
   * It returns null when EGL is not set up, a query fails or nothing matches. eglChooseConfig
   * treats the specs as minimums, so the candidates are filtered again below.
   */
  private EGLConfig chooseConfig()
  {
    int[] configSpecs = { EGL10.EGL_RED_SIZE,      5,
                          EGL10.EGL_GREEN_SIZE,    6,
                          EGL10.EGL_BLUE_SIZE,     5,
                          EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                          EGL10.EGL_SURFACE_TYPE,    EGL10.EGL_WINDOW_BIT,
                          EGL10.EGL_NONE };


    int[] num_config = new int[1];

    if(egl != null && display != null)
    {
      boolean result = false;

      try
      {
        // First pass gives a null array only to learn, through num_config, how many configs match.
        result = egl.eglChooseConfig(display, configSpecs, null, 0, num_config);
      }
      catch(IllegalArgumentException e)
      {
        result = false;

        return null;
      }
      finally
      {
        // The finally block also runs after the catch has returned, so an exception is logged the
        // same way as a false result.
        if(result == false)
          Journal.add("ChartView", "GLES config choose failed [%d]", egl.eglGetError());
      }

      int configsCount = num_config[0];

      if (configsCount == 0)
      {
        Journal.add("ChartView", "Can't find config matching specs");
        return null;
      }

      EGLConfig[] configs = new EGLConfig[configsCount];

      try
      {
        result = egl.eglChooseConfig(display, configSpecs, configs, configsCount, num_config);
      }
      catch(IllegalArgumentException e)
      {
        result = false;

        return null;
      }
      finally
      {
        if(result == false) Journal.add("ChartView", "GLES config choose failed [%d]. Second attempt", egl.eglGetError());
      }

      for (int i = 0; i < configsCount; i++)
      {
        EGLConfig config = configs[i];

        int red_size = getConfigAttrib(config, EGL10.EGL_RED_SIZE, -1);
        int green_size = getConfigAttrib(config, EGL10.EGL_GREEN_SIZE, -1);
        int blue_size = getConfigAttrib(config, EGL10.EGL_BLUE_SIZE, -1);
        int surfaceType = getConfigAttrib(config, EGL10.EGL_SURFACE_TYPE, 0);

        // EGL may return configs with deeper channels, such as 8/8/8, and only an exact 5/6/5 is
        // accepted. A surface type of 0 from a failed query fails the window-bit check.
        if (red_size == 5 && green_size == 6 && blue_size == 5 && (surfaceType & EGL10.EGL_WINDOW_BIT) == EGL10.EGL_WINDOW_BIT)
        {
          return config;
        }
      }

      Journal.add("ChartView", "Can't create surface");
    }

    return null;
  }

  /**
   * Reads one config attribute and returns defaultValue when EGL is missing or the query fails;
   * the -1 and 0 defaults used above make such configs fail the match.
   */
  private int getConfigAttrib(EGLConfig config, int attr, int defaultValue)
  {
    int[] result = new int[1];

    if(egl != null && egl.eglGetConfigAttrib(display, config, attr, result))
      return result[0];

    return defaultValue;
  }

  /**
   * Needs the config chosen by initialize. Any earlier context is destroyed first, so at most one
   * is held. It asks for an ES 2 context that shares objects with no other context.
   */
  public boolean createContext()
  {
    if(config == null)
      return false;

    if(egl == null)
      return false;

    destroyContext();

    int[] contextAttribs = { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };

    try
    {
      context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, contextAttribs);
    }
    catch(IllegalArgumentException e)
    {
      context = null;

      return false;
    }
    finally
    {
      // A failed create is logged and leaves context null, so getGL then returns null.
      if(context == null || context == EGL10.EGL_NO_CONTEXT)
      {
        Journal.add("ChartView", "Can't create context [%d].", egl.eglGetError());
        context = null;
      }
    }

    return true;
  }

  /**
   * The previous surface is dropped first, even when the new texture is null, so a false result
   * leaves no surface.
   */
  public boolean createSurface(SurfaceTexture texture)
  {
    destroySurface();

    if(texture == null)
      return false;

    if(egl == null)
      return false;

    if (display == null || display.equals(EGL10.EGL_NO_DISPLAY))
      return false;

    // Lets queued GL commands finish before the new window surface is created.
    egl.eglWaitGL();

    try
    {
      surface = egl.eglCreateWindowSurface(display, config, texture, null);
    }
    catch(IllegalArgumentException e)
    {
      surface = null;

      return false;
    }
    finally
    {
      if (surface == null || surface == EGL10.EGL_NO_SURFACE)
        Journal.add("ChartView", "Can't create surface [%d]", egl.eglGetError());
    }

    return true;
  }

  public void destroyContext()
  {
    if (display != null && context != null && context != EGL10.EGL_NO_CONTEXT && egl != null)
    {
      // A context that is current on this thread is unbound before it is destroyed, so it is not
      // left bound.
      if (context.equals(egl.eglGetCurrentContext()))
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);

      egl.eglDestroyContext(display, context);
    }

    context = null;
  }

  public void destroySurface()
  {
    try
    {
      if (surface == null || surface == EGL10.EGL_NO_SURFACE || egl == null)
        return;

      if (surface.equals(egl.eglGetCurrentSurface(EGL10.EGL_DRAW)))
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);

      egl.eglDestroySurface(display, surface);
    }
    catch(IllegalArgumentException e)
    {
      // ignore exception on surface destroy
    }
    finally
    {
      // Cleared on every path, including the early return and the ignored exception.
      surface = null;
    }
  }

  /**
   * Presents the back buffer and returns eglGetError's code, which is EGL_SUCCESS on success. It
   * returns -1 when EGL is gone or an argument is rejected.
   */
  public int swapBuffers()
  {
    if (egl == null)
      return -1;

    try
    {
      egl.eglSwapBuffers(display, surface);
      return egl.eglGetError();
    }
    catch(IllegalArgumentException e)
    {
      return -1;
    }
  }

  public GL10 getGL()
  {
    return (GL10)(context == null ? null : context.getGL());
  }

  /**
   * Fills width then height, and only when result has exactly two slots. If the height query
   * fails, result[0] may already hold the width.
   */
  public boolean querySurfaceSize(int[] result)
  {
    if(egl != null && display != null && surface != null && result != null && result.length == 2)
    {
      if (!egl.eglQuerySurface(display, surface, EGL10.EGL_WIDTH, eglResult))
        return false;

      result[0] = eglResult[0];

      if(!egl.eglQuerySurface(display, surface, EGL10.EGL_HEIGHT, eglResult))
        return false;

      result[1] = eglResult[0];

      return true;
    }
    else
      return false;
  }

  /**
   * Returns at once while initialized. A failure leaves the flag false, so a later call retries
   * from the start.
   */
  public boolean initialize()
  {
    if (initialized)
      return true;

    egl = (EGL10)EGLContext.getEGL();
    if(config != null) // config was chosen by an earlier initialization
      egl.eglWaitGL();

    display = egl.eglGetDisplay(EGL10.EGL_NO_DISPLAY);
    if (display == EGL10.EGL_NO_DISPLAY)
    {
      Journal.add("ChartView", "Can get GLES display");
      return false;
    }

    boolean result = false;
    try
    {
      // The array receives the EGL major and minor version; its initial values are overwritten.
      result = egl.eglInitialize(display, new int[]{ 2, 0 });
    }
    catch(IllegalArgumentException e)
    {
      result = false;
      display = null;

      return false;
    }
    finally
    {
      // A false result clears the display, so chooseConfig returns null and the method ends with
      // false below.
      if(result == false)
      {
        Journal.add("ChartView", "Can initialize GLES display");
        display = null;
      }
    }

    config = chooseConfig();
    if(config == null)
    {
      // need to release resources
      try
      {
        // Terminates the display whose config search failed, so no initialized display is kept
        // while the helper stays uninitialized.
        egl.eglTerminate(display);
      }
      catch(IllegalArgumentException e)
      {
        // ignored
      }

      display = null;
      return false;
    }

    initialized = true;

    return true;
  }

  /**
   * Tears down in dependency order: the context and surface use the display, so they go before
   * eglTerminate.
   */
  public void release()
  {
    destroyContext();
    destroySurface();

    // release displays
    if (display != null)
    {
      if (display != EGL10.EGL_NO_DISPLAY && egl != null)
        egl.eglTerminate(display);

      display = null;
    }

    egl = null;
    initialized = false;
  }

  public boolean makeCurrent()
  {
    if (egl == null)
      return false;

    if (surface == null || surface == EGL10.EGL_NO_SURFACE)
      return false;

    if (config == null)
      return false;

    if (context == null || context == EGL10.EGL_NO_CONTEXT)
      return false;

    // Binds the surface for both draw and read together with the context, skipping eglMakeCurrent
    // when both are already current on this thread.
    if (!context.equals(egl.eglGetCurrentContext()) || !surface.equals(egl.eglGetCurrentSurface(EGL10.EGL_DRAW)))
    {
      if (!egl.eglMakeCurrent(display, surface, surface, context))
        return false;
    }

    return true;
  }
}
