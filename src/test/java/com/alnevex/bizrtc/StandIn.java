package com.alnevex.bizrtc;

import com.alnevex.bizrtc.gui.Account;
import com.alnevex.bizrtc.gui.DataStorage.AccountInterface;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * What the HTTP tests share: data files for the stand-in server, the active account,
 * and waiting for work that runs on background threads and comes back on the main looper.
 */
final class StandIn
{
    static File write(File folder, String path, String text) throws Exception
    {
        File file = new File(folder, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    static String read(String path) throws Exception
    {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    static Account account()
    {
        return AccountInterface.getObject().getActiveAccount();
    }

    /** Sets string slots of the active account: slot, value, slot, value, ... */
    static void setAccount(Object... slotsAndValues)
    {
        Account account = account();
        for (int i = 0; i < slotsAndValues.length; i += 2)
            account.setStringValues((Integer) slotsAndValues[i], (String) slotsAndValues[i + 1]);
        AccountInterface.getObject().updateAccount(account);
    }

    static void waitUntil(String what, Callable<Boolean> condition) throws Exception
    {
        long end = System.currentTimeMillis() + 20000;
        while (true)
        {
            AppHost.idle();
            if (condition.call())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }
}
