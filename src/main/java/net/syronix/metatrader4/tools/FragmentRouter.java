/*
 * Runs navigation inside one activity as a back stack of Fragment objects and ChatScreen entries,
 * whose top is the current content. A push shows a fragment through a FragmentManager transaction
 * tagged with the fragment's class name, records the entry, and then tells the activity which
 * container changed if it implements ContentListener. A pop re-shows the new top, and resetToRoot
 * rebuilds from the bottom entry. The activity is held weakly and must be attached before anything
 * can be shown. The router also styles the toolbar and status bar, and a parcel keeps only its
 * ChatScreen entries.
 */
package net.syronix.metatrader4.tools;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.Stack;

import net.syronix.common.ui.BaseActivity;
import net.syronix.metatrader4.R;
import net.syronix.metatrader4.ui.common.BaseFragment;

import unnamed.ThemedFragment;
import unnamed.DisplayUtils;
import unnamed.ChatScreen;

public class FragmentRouter implements Parcelable, View.OnClickListener
{
  /**
   * notifyListener calls this only when the attached activity implements it and is still
   * reachable.
   */
  public interface ContentListener
  {
    void onContentChanged(int containerId);
  }

  /**
   * Only Fragment and ChatScreen values go in through pushToBackStack. The bottom entry is the
   * root that resetToRoot returns to and popBackStack never removes.
   */
  private final Stack<Object> backStack        = new Stack<>();
  /**
   * Held weakly so the router does not keep the activity alive. Each use must allow for a cleared
   * reference, and the field stays null until a non-null activity is attached.
   */
  private       WeakReference<Activity> activityRef;
  /**
   * Used only on tablets. pushScreen sets it when a right-pane screen is shown: true if that
   * screen was CHART, and while true it stops central screens from pushing CHART again.
   */
  private       boolean rightPaneActive = false;

  /**
   * Android calls this to rebuild a router from a parcel through the private Parcel constructor.
   */
  public static final Parcelable.Creator<FragmentRouter> CREATOR = new Parcelable.Creator<FragmentRouter>()
  {
    @Override
    public FragmentRouter createFromParcel(Parcel source)
    {
      return new FragmentRouter(source);
    }

    @Override
    public FragmentRouter[] newArray(int size)
    {
      return new FragmentRouter[size];
    }
  };

  /**
   * Показываем фрагмент, если он не был показан
   * @param fragment - фрагмент
   * @param containerId - куда показывать фрагмент
   * @param args - параметры (аргументы) фрагмента
   * @return успешность операции
   */
  private synchronized boolean showFragment(Fragment fragment, int containerId, Bundle args)
  {
    if (fragment == null)
    {
      return false;
    }

    // With no activity attached there is no FragmentManager, so nothing can be shown.
    if (activityRef == null)
    {
      return false;
    }

    Activity activity = activityRef.get();
    // A cleared reference passes this check, but findFragmentManager then returns null and the
    // call still fails.
    if (activity != null && activity.isFinishing())
    {
      Journal.add("Router", "activity has been destroyed");
      return false;
    }

    // An already added fragment counts as shown. It returns true without new arguments or a
    // transaction, so callers still push it onto the stack.
    if (fragment.isAdded())
    {
      return true;
    }

    if (args != null)
    {
      // setArguments throws IllegalStateException on a fragment that is already active; the
      // fragment is then shown with its earlier arguments.
      try
      {
        fragment.setArguments(args);
      } catch (IllegalStateException ex)
      {
        // ignore
      }
    }

    FragmentManager fm = findFragmentManager();
    if (fm == null)
    {
      return false;
    }

    // Reports success whatever replaceFragment returns.
    replaceFragment(fm, containerId, fragment);
    return true;
  }

  /**
   * Находим менеджер фрагментов
   * @return менеджер
   */
  private FragmentManager findFragmentManager()
  {
    // Null when no activity was attached or the reference was cleared; callers treat null as
    // failure.
    Activity activity = (activityRef == null) ? null : activityRef.get();
    return (activity != null) ? activity.getFragmentManager() : null;
  }

  /**
   * Проверяем, был ли добавлен этот фрагмент уже
   * @param fragmentManager - менеджер фрагментов
   * @param tag - тэг фрагмента
   * @return - флаг добавленности фрагмента
   */
  private boolean hasFragmentWithTag(FragmentManager fragmentManager, String tag)
  {
    Fragment fragment = fragmentManager.findFragmentByTag(tag);
    return fragment != null;
  }

  /**
   * Пуш даже если фрагмент был добавлен ранее
   * @param fragment - фрагмент
   * @param args - параметры
   * @return успешность операции
   */
  public boolean pushFragment(Fragment fragment, Bundle args)
  {
    // The fragment is pushed and the listener told only after it is shown, so a failed show leaves
    // the stack unchanged.
    if (!showFragment(fragment, R.id.content, args))
    {
      return false;
    }

    pushToBackStack(fragment);
    notifyListener(R.id.content);
    return true;
  }

  private void pushToBackStack(Object object)
  {
    // Any other type throws. A null argument fails the instanceof tests and then throws
    // NullPointerException from toString.
    boolean isFragment = object instanceof Fragment;
    boolean isScreen = object instanceof ChatScreen;

    if (!(isFragment || isScreen))
    {
      throw new IllegalArgumentException("You are trying to add a trash to the backstack [" + object.toString() + "]");
    }

    if (isScreen)
    {
      // NOTICE: пускаем только в центр
      ChatScreen screen = (ChatScreen) object;
      // A screen bound to another container is dropped without error, so the back stack only
      // tracks central content.
      if (screen.containerId != R.id.content)
      {
        return;
      }
    }

    backStack.push(object);
  }


  private void notifyListener(int containerId)
  {
    Activity activity = (activityRef == null) ? null : activityRef.get();

    // A missing or cleared activity fails this test, so no callback is made.
    if (activity instanceof ContentListener)
    {
      ((ContentListener) activity).onContentChanged(containerId);
    }
  }

  /**
   * Попытка найти фрагмент из бек-стека и удалить его
   * @return истина, если все прошло успешно
   */
  public boolean popBackStack(Object object)
  {
    try
    {
      // The root entry is never popped: with fewer than two entries there is nothing to go back
      // to.
      if (backStack.size() < 2)
      {
        return false;
      }

      Fragment current = getCurrentFragment();
      // A null argument pops whatever is on top. A non-null one pops only if it is, by reference,
      // the fragment that getCurrentFragment returned.
      if (current != object && object != null)
      {
        // Этот текущий не совпадает с тем, который ищем
        return false;
      }

      if (backStack.size() <= 1)
      {
        // Это последний элемент. Ничего не делаем
        return false;
      }

      // The leaving fragment gets its hook before its entry is removed.
      if (current instanceof BaseFragment)
      {
        ((BaseFragment) current).onRouteLeave();
      }

      // NOTICE: удаляем верхний и берём следующий в стеке
      backStack.pop();
      // Size was at least two, so after one pop the stack is non-empty and the peek below cannot
      // throw.
      current = getCurrentFragment();

      FragmentManager manager = findFragmentManager();
      if (manager == null || current == null)
      {
        return false;
      }

      boolean success;
      // The new top picks the container: a ChatScreen brings its own, and a plain Fragment goes to
      // the central one.
      Object prev = backStack.peek();

      boolean isScreen = prev instanceof ChatScreen;
      ChatScreen screen = isScreen ? (ChatScreen) prev : null;

      if (screen != null)
      {
        success = replaceFragment(manager, screen.containerId, current);
      } else
      {
        success = replaceFragment(manager, R.id.content, current);
      }

      // The listener hears only about a committed transaction, yet the method returns true once
      // the pop has happened.
      if (success)
      {
        notifyListener(screen == null ? R.id.content : screen.containerId);
      }

      return true;
    } catch (EmptyStackException e)
    {
      return false;
    }
  }

  /**
   * Переходим в начальный элемент бек-стека
   */
  public boolean resetToRoot()
  {
    try
    {
      // Stack.get on an empty stack throws ArrayIndexOutOfBoundsException, which is caught below,
      // so an empty router returns false.
      Object root = backStack.get(0);
      Fragment fragment = null;
      ChatScreen chatRoot = null;

      if (root instanceof Fragment)
      {
        fragment = (Fragment) root;
      } else if (root instanceof ChatScreen)
      {
        chatRoot = (ChatScreen) root;
      } else
      {
        return false;
      }

      // The root is cleared too and then pushed again onto an empty stack. If that push fails, the
      // stack stays empty.
      backStack.clear();

      return chatRoot != null ?
          pushScreen(chatRoot, null) :
          pushFragment(fragment, null);
    } catch (ArrayIndexOutOfBoundsException e)
    {
      return false;
    } catch (NullPointerException e)
    {
      return false;
    }
  }

  /**
   * Очищаем и забываем все фрагменты, даже корневой
   */
  public void clear()
  {
    backStack.clear();
  }

  /**
   * Получаем элемент из верхушки стека
   * @return объект ChatScreen или фрагмент
   */
  public Object peek()
  {
    // Gives null for an empty stack instead of throwing, so pushScreen's comparison works on a
    // fresh stack.
    try
    {
      return backStack.peek();
    } catch (NullPointerException ex)
    {
      return null;
    } catch (EmptyStackException excep)
    {
      return null;
    }
  }

  public void handleIntent(Intent intent)
  {
    Fragment fragment = getCurrentFragment();
    if (fragment instanceof BaseFragment)
    {
      ((BaseFragment) fragment).onNewIntent(intent);
    }
  }

  public boolean handleBack()
  {
    // False when the top is not a BaseFragment or when its onBackPressed returns false.
    Fragment fragment = getCurrentFragment();
    if (fragment instanceof BaseFragment)
    {
      return ((BaseFragment) fragment).onBackPressed();
    }
    return false;
  }

  /**
   * Получаем текущий фрагмент (верхушка стека)
   * @return фрагмент - фрагмент в стеке
   */
  public Fragment getCurrentFragment()
  {
    try
    {
      // A ChatScreen entry is resolved through createFragment(false) and a Fragment entry is
      // returned as stored. Other types and an empty stack give null.
      Object obj = backStack.peek();
      Fragment fragment = null;

      if (obj instanceof ChatScreen)
      {
        fragment = ((ChatScreen) obj).createFragment(false);
      } else if (obj instanceof Fragment)
      {
        fragment = (Fragment) obj;
      }

      return fragment;
    } catch (NullPointerException e)
    {
      return null;
    } catch (EmptyStackException e)
    {
      return null;
    }
  }

  public boolean replaceTop(ChatScreen screen, Bundle args)
  {
    try
    {
      // The top is popped even when it is the root, so replacing on a one-entry stack leaves the
      // new screen as the only entry.
      Fragment current = getCurrentFragment();

      if (current instanceof BaseFragment)
      {
        ((BaseFragment) current).onRouteLeave();
      }

      backStack.pop();
      getCurrentFragment();
    } catch (EmptyStackException e)
    {
    }
    // Runs whether or not a pop happened; an empty stack just receives the new screen.
    return pushScreen(screen, args);
  }

  @Override
  public void onClick(View v)
  {
    // Any click pops the top entry, within the root rule of popBackStack.
    popBackStack(null);
  }

  public void attachActivity(Activity activity)
  {
    // A null activity keeps any earlier reference rather than detaching.
    if (activity != null)
    {
      activityRef = new WeakReference<>(activity);
    }
  }

  /**
   * Настраиваем оформление хэдера активити
   *
   * @param fragment - фрагмент, чьи параметры используем
   */
  public void applyStyle(Fragment fragment)
  {
    if (fragment == null)
    {
      return;
    }

    // These defaults apply on tablets and to fragments that supply no style.
    int background = R.drawable.actionbar_background;
    int color = R.color.nav_bar_blue;
    try
    {
      // If no activity was ever attached this throws NullPointerException, and the catch below
      // makes the method return without styling.
      Activity activity = activityRef.get();

      // Only phones take per-fragment styling. A fragment implementing both interfaces ends with
      // ThemedFragment's values, since that check runs second.
      if (!DisplayUtils.isTablet()) {
          if (fragment instanceof BaseFragment) {
              background = ((BaseFragment) fragment).getBackgroundResource();
              color = ((BaseFragment) fragment).getColorResource();
          }
          if (fragment instanceof ThemedFragment) {
              background = ((ThemedFragment) fragment).getBackgroundResource();
              color = ((ThemedFragment) fragment).getColorResource();
          }
      }

      // Only a BaseActivity has a toolbar to tint; for any other activity the status bar is left
      // alone as well.
      if (activity instanceof BaseActivity)
      {
        ((BaseActivity) activity).getToolbar().setBackgroundResource(background);
        setStatusBarColor2(activity, color);
      }
    } catch (NullPointerException e)
    {
      return;
    } catch (IllegalStateException e)
    {
      return;
    } catch (Resources.NotFoundException e)
    {
      return;
    }
  }

  /**
   * Установка цвета статус бара через Window
   * @param activity - активность для получения цвета
   * @param color - идентификатор ресурса цвета
   */
  private void setStatusBarColor2(Activity activity, int color)
  {
    // Window.setStatusBarColor exists from Lollipop on; tablets keep their status bar colour.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || DisplayUtils.isTablet())
    {
      return;
    }
    try
    {
      activity.getWindow().setStatusBarColor(activity.getResources().getColor(color));
    } catch (NullPointerException e)
    {
      return;
    }
    catch (IllegalStateException e) { return; }
    catch (Resources.NotFoundException e) { return; }
  }

  public FragmentRouter(Activity activity)
  {
    attachActivity(activity);
    // The root is pushed as a screen, so pushToBackStack's central-container rule applies to it
    // too.
    pushToBackStack(ChatScreen.QUOTES);
  }

  private FragmentRouter(Parcel src)
  {
    // A null parcel returns before the fallback below and leaves the stack empty.
    if (src == null)
    {
      return;
    }

    Class<?> myClass = getClass();
    ClassLoader loader = myClass.getClassLoader();
    if (loader != null)
    {
      try
      {
        // readList gets a null class loader, and any Throwable raised while reading is swallowed.
        src.readList(backStack, null);
      }
      catch (Throwable ex) { }
    }
    // An empty stack, from a failed read or a parcel that held no ChatScreen entries, falls back
    // to the QUOTES screen's fragment as root.
    if (backStack.empty())
    {
      pushToBackStack(ChatScreen.QUOTES.createFragment(false));
    }
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
    if (dest == null)
    {
      return;
    }
    try
    {
      // Only ChatScreen entries are written, so plain Fragment entries are lost when the router is
      // restored from a parcel.
      ArrayList<Object> entries = new ArrayList<>();
      for (Object entry : backStack)
      {
        if (entry instanceof ChatScreen)
        {
          entries.add(entry);
        }
      }
      dest.writeList(entries);
    }
    catch (RuntimeException ex) { }
  }

  /**
   * Показываем текущий фрагмент из бек-стека, как есть
   */
  public void showCurrent()
  {
    // The central container is assumed unless a ChatScreen entry supplies its own.
    int containerId = R.id.content;

    try
    {
      Object obj = backStack.peek();
      if (obj instanceof ChatScreen)
      {
        ChatScreen screen = (ChatScreen) obj;
        Fragment fragment = screen.createFragment(false);
        // A fragment with no activity counts as belonging to the current one. If it is attached to
        // a different activity, a new instance from createFragment(true) is added instead of
        // replacing.
        Activity activity = fragment.getActivity();

        if (activity == null)
        {
          activity = activityRef.get();
        }

        // A missing activity throws here. The catch below logs it, and the listener is not called.
        FragmentManager manager = activityRef.get().getFragmentManager();
        if (activity != activityRef.get())
        {
          fragment = screen.createFragment(true);
          if (!addFragment(manager, screen.containerId, fragment))
          {
            return;
          }
          containerId = screen.containerId;
        } else
        {
          if (!replaceFragment(manager, screen.containerId, fragment))
          {
            return;
          }
          containerId = screen.containerId;
        }
      } else if (obj instanceof Fragment)
      {
        Fragment fragment = (Fragment) obj;
        FragmentManager manager = activityRef.get().getFragmentManager();
        // A plain fragment always returns to the central container, and the listener is called
        // whatever replace reports.
        replaceFragment(manager, R.id.content, fragment);
      }
      else if (!DisplayUtils.isTablet())
      {
        // Reached only for an entry of neither type, because on an empty stack peek throws into
        // the catch. On phones, QUOTES is then pushed on top.
        pushScreen(ChatScreen.QUOTES, null);
      }
    }
    catch (RuntimeException ex)
    {
      Journal.add("Router", "show fragment failed [" + ex.toString() + "]");
      return;
    }
    notifyListener(containerId);
  }

  /**
   * The tag is the fragment's simple class name, so two instances of one class share a tag. The
   * add is refused only when the fragment is already added and a fragment with that tag exists.
   */
  private boolean addFragment(FragmentManager manager, int containerResource, Fragment fragment)
  {
    String tag = fragment.getClass().getSimpleName();
    boolean result = !fragment.isAdded() || !hasFragmentWithTag(manager, tag);

    if (!result)
    {
      return false;
    }

    FragmentTransaction tx = manager.beginTransaction();
    tx.add(containerResource, fragment, tag);
    tx.commit();

    return true;
  }

  /**
   * Same tag and refusal rule as addFragment, but replace first removes what the container holds.
   * commit runs later and throws IllegalStateException once the activity's state is saved.
   */
  private boolean replaceFragment(FragmentManager manager, int containerResource, Fragment fragment)
  {
    String tag = fragment.getClass().getSimpleName();
    boolean result = !fragment.isAdded() || !hasFragmentWithTag(manager, tag);

    if (!result)
    {
      return false;
    }

    FragmentTransaction tx = manager.beginTransaction();
    tx.replace(containerResource, fragment, tag);
    tx.commit();

    return true;
  }

  /**
   * Показываем экран и добавляем его в бек-стек
   * @param screen - экран
   * @param args - аргументы
   * @return true если удалось перейти
   */
  public boolean pushScreen(ChatScreen screen, Bundle args)
  {
    if (screen == null)
    {
      return false;
    }

    Fragment fragment = screen.createFragment(args != null);

    if (!showFragment(fragment, screen.containerId, args))
    {
      return false;
    }

    // A main screen in the central container starts a new history, with the stack cleared and the
    // screen as its only entry. Any other screen is pushed unless it is already on top, so pushing
    // the same screen twice leaves one entry.
    boolean cleanUp = screen.isMainScreen() && screen.containerId == R.id.content;
    boolean add = cleanUp || screen != peek();

    if (cleanUp)
    {
      backStack.clear();
    }

    if (add)
    {
      pushToBackStack(screen);
    }

    // в многопанельном режиме держим график в правой панели
    if (DisplayUtils.isTablet())
    {
      // A right-pane screen records whether it was CHART. On other containers, a screen that is
      // not bottom-pane and not one of the three listed screens pushes CHART while the flag is
      // false.
      if (screen.containerId == R.id.content_right)
      {
        rightPaneActive = screen == ChatScreen.CHART;
      }
      else if (screen.containerId != R.id.content_bottom &&
              screen != ChatScreen.NEWS_LIST &&
              screen != ChatScreen.CHAT_DIALOGS &&
              screen != ChatScreen.NEWS_CATEGORIES &&
              !rightPaneActive)
      {
        pushScreen(ChatScreen.CHART, null);
      }
    }
    // This notification for the requested container comes after any nested CHART push has sent its
    // own.
    notifyListener(screen.containerId);
    return true;
  }
}
