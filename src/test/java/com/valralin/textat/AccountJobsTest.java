package com.valralin.textat;

import static com.valralin.textat.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.valralin.textat.controller.HomeActivity;
import com.valralin.textat.controller.me.StartHelpActivity;
import com.valralin.textat.host.TextAtRunner;
import com.valralin.textat.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(TextAtRunner.class)
public class AccountJobsTest {

    @Test
    public void autoLoginAtStartOpensHomeWithThePartners() throws Exception {
        String email = storedLogin("민수", User.Sex.MALE);
        assertNull(app().getUser_2());

        Activity splash = startApp().get();
        Activity home = next(splash).get();

        assertEquals(HomeActivity.class, home.getClass());
        assertEquals(email, app().getUser_2().getEmail());
        assertEquals(0, app().getYours().size());
    }

    @Test
    public void startWithoutStoredLoginOpensTheIntro() {
        Activity splash = startApp().get();
        assertEquals(StartHelpActivity.class, next(splash).get().getClass());
    }
}
