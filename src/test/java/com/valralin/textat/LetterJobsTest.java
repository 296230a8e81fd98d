/*
 * Checks the worry letter box end to end: paging the received and sent lists, writing letters and
 * green-light questions with reports and screenshots, answering, voting, liking and replying,
 * deleting and demolishing, the form's checks and prices, and the staff letter. Several users sign
 * up in one test; user() records the last nickname, which send() and report() write under, and
 * as() switches the login between them. The tested user's screens are driven through the UI, while
 * other users' actions and checks on the far side go straight through the app's
 * WorryPostboxService. letterBox() starts the app and keeps its home for the badge check.
 */
package com.valralin.textat;

import static com.valralin.textat.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;

import com.valralin.textat.controller.letter.TextAtLetterActivity;
import com.valralin.textat.controller.report.EmotionReportMainActivity;
import com.valralin.textat.controller.store.StoreActivity;
import com.valralin.textat.customview.ListGalleryView;
import com.valralin.textat.host.TextAtRunner;
import com.valralin.textat.model.Emotion;
import com.valralin.textat.model.Letter;
import com.valralin.textat.model.User;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(TextAtRunner.class)
public class LetterJobsTest {
    private static final String PW = "pass1234!";
    /** The nickname of the user signed up last. */
    private String nickname;
    /** The home screen the letter box was opened from. */
    private Activity home;

    @Test
    public void letterBoxPagesReceivedLettersWithTheNewCount() throws Exception {
        String her = user("받는이", User.Sex.FEMALE);
        String writer = user("쓰는이", User.Sex.MALE);
        backend().grantCarrots(writer, 10);
        // Eleven letters from the writer plus the staff letter each new user holds make 12
        // received, shown in the tab as "(12)".
        for (int i = 0; i < 11; i++) {
            send("고민 " + i, null, 0);
        }
        as(her);
        Activity box = letterBox();
        ListGalleryView recv = box.findViewById(R.id.letter_list_content_recv_layout);
        TextView recvTab = box.findViewById(R.id.letter_info_income_tab);
        assertEquals("받은 편지 (12)", recvTab.getText().toString());
        // Only a first page of 10 is loaded, newest first, so "고민 10" leads.
        assertEquals(10, recv.getLetterList().size());
        assertEquals("고민 10", recv.getLetterList().get(0).getSubject());
        // Selecting each row in turn, with 100 ms to load, moves toward the end of the page; the
        // guard stops the loop as soon as the list grows past 10.
        for (int i = 0; i < 10 && recv.getLetterList().size() == 10; i++) {
            recv.setSelection(i);
            runFor(100);
        }
        runUntil(() -> recv.getLetterList().size() == 12);
        // The twelfth and oldest item is the staff letter, of type TEXTAT.
        assertEquals(Letter.Type.TEXTAT, recv.getLetterList().get(11).getType());

        box.findViewById(R.id.letter_info_outcome_tab).performClick();
        ListGalleryView sent = box.findViewById(R.id.letter_list_content_send_layout);
        runUntil(() -> sent.getLetterList() != null);
        // She has sent nothing, so her sent list loads as empty rather than staying null.
        assertEquals(0, sent.getLetterList().size());
        box.findViewById(R.id.title_left_btn).performClick();
        // The write button passes the price table as a JSON extra; for this first-time writer
        // firstWrite is true and the default entry under key 3 is 1.
        JSONObject price = new JSONObject(shadowOf(box).getNextStartedActivity().getStringExtra("price"));
        assertTrue(price.getBoolean("firstWrite"));
        assertEquals(1, price.getJSONObject("default").getInt("3"));

        // the writer's sent box loads its next page on a jump straight to its end
        as(writer);
        box = letterBox();
        box.findViewById(R.id.letter_info_outcome_tab).performClick();
        ListGalleryView mine = box.findViewById(R.id.letter_list_content_send_layout);
        runUntil(() -> mine.getLetterList() != null && mine.getLetterList().size() == 10);
        // Jumping straight to position 9, the last of the first page, is enough to load the
        // eleventh letter.
        mine.setSelection(9);
        runUntil(() -> mine.getLetterList().size() == 11);
    }

    @Test
    public void writeALetterWithReportAndScreenshotsToAGroup() throws Exception {
        String her = user("받는이", User.Sex.FEMALE);
        String him = user("그사람", User.Sex.MALE);
        user("쓰는이", User.Sex.MALE);
        // report() runs as the writer, the last user signed up, and its id is checked on her copy
        // below.
        String reportId = report();
        screenshots(2);
        Activity box = letterBox();
        box.findViewById(R.id.title_left_btn).performClick();
        Activity req = next(box).get();
        req.findViewById(R.id.letter_request_letter_imagebtn).performClick();
        runFor(100);
        // The first letter is free for 3 recipients, so the price line says so and the carrot
        // count is still 0 after sending.
        assertEquals("첫 고민편지는 3명에게 무료로 보낼 수 있어요.", ((TextView) req.findViewById(R.id.letter_request_price0)).getText().toString());
        ((EditText) req.findViewById(R.id.letter_body_edittext)).setText("그 사람이 요즘 답장을 늦게 해요. 어떻게 해야 할까요?");
        ((EditText) req.findViewById(R.id.letter_subject_edittext)).setText("답장이 늦어요");
        req.findViewById(R.id.letter_request_report_btn).performClick();
        Activity reports = next(req).get();
        ListView list = reports.findViewById(R.id.letter_report_list);
        runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The report list has no footer, so item 0 is the report just made.
        assertEquals(0, list.getFooterViewsCount());
        shadowOf(list).performItemClick(0);
        returnTo(req, reports);
        // Two images are picked, matching the two that screenshots(2) placed.
        pick(req, R.id.letter_request_screenshot_btn, 2);
        req.findViewById(R.id.letter_next_btn).performClick();
        runFor(100);
        // Index 0 of the nickname group keeps the writer's nickname, as her copy shows below; the
        // green-light test picks index 1 and the receiver sees 익명.
        check(req, R.id.letter_request_nickname_radiogroup, 0);
        check(req, R.id.letter_request_emotionranking_radiogroup, 0);
        check(req, R.id.letter_request_job_radiogroup, 3);
        check(req, R.id.letter_request_sex_radiogroup, 2);
        req.findViewById(R.id.letter_request_complete_btn).performClick();
        AlertDialog done = alert();
        assertEquals("고민편지를 보냈습니다.", message(done));
        assertEquals(0, app().getCurrentUser().getCarrotCount());
        press(done, DialogInterface.BUTTON_POSITIVE);
        returnTo(box, req);
        ListGalleryView sent = box.findViewById(R.id.letter_list_content_send_layout);
        runUntil(() -> sent.getLetterList() != null && !sent.getLetterList().isEmpty());
        assertEquals("답장이 늦어요", sent.getLetterList().get(0).getSubject());

        as(her);
        Letter got = letters("RECV").get(0);
        assertEquals("답장이 늦어요", got.getSubject());
        assertEquals(nickname, got.getNickname());
        // Her copy carries the writer's nickname, the report id and both attachments.
        assertEquals(reportId, got.getEmotionReportId());
        assertFalse(got.isHideMessage());
        assertEquals(2, got.getAttachment().size());
        as(him);
        // The letter did not reach him: his newest received letter is still the TEXTAT staff
        // letter.
        assertEquals(Letter.Type.TEXTAT, letters("RECV").get(0).getType());
    }

    @Test
    public void readAndAnswerAReceivedLetterWithItsReportAndScreenshots() throws Exception {
        String her = user("받는이", User.Sex.FEMALE);
        String writer = user("쓰는이", User.Sex.MALE);
        send("답장이 늦어요", report(), 2);
        as(her);
        Activity box = letterBox();
        // Pieces are read before answering so the reward can be checked as exactly one more.
        int pieces = app().getCurrentUser().getCarrotPieceCount();
        shadowOf((ListView) box.findViewById(R.id.letter_list_content_recv_layout)).performItemClick(0);
        Activity letter = next(box).get();
        View write = letter.findViewById(R.id.letter_writereply_include);
        runUntil(write::isShown);
        LinearLayout shots = letter.findViewById(R.id.fragment_letter_screenshot_content_layout);
        // Both screenshots load, each flipper showing its first child, an ImageView holding a
        // BitmapDrawable.
        runUntil(() -> shots.getChildCount() == 2 && shots.getChildAt(1).getVisibility() == View.VISIBLE);
        for (int i = 0; i < 2; i++) {
            ViewFlipper shot = (ViewFlipper) shots.getChildAt(i);
            assertEquals(0, shot.getDisplayedChild());
            assertTrue(((ImageView) shot.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
        }
        ((EditText) letter.findViewById(R.id.letter_counsel_answer_edittext)).setText("조금만 기다려 보세요. 바쁠 수도 있어요.");
        // The anonymity button makes the reply show as 익명 in the reply list below.
        letter.findViewById(R.id.letter_counsel_anonymity_btn).performClick();
        letter.findViewById(R.id.letter_counsel_answer_btn).performClick();
        AlertDialog reward = alert();
        assertTrue(message(reward).contains("당근 조각"));
        assertEquals(pieces + 1, app().getCurrentUser().getCarrotPieceCount());
        press(reward, DialogInterface.BUTTON_POSITIVE);
        ListView replies = letter.findViewById(R.id.letter_readreply_listview);
        assertTrue(replies.isShown());
        assertEquals("익명", ((Letter) replies.getAdapter().getItem(0)).getNickname());

        letter.findViewById(R.id.fragment_letter_report_btn).performClick();
        Intent report = nextIntent(letter);
        assertEquals(EmotionReportMainActivity.class.getName(), report.getComponent().getClassName());
        // The report button hands the report to EmotionReportMainActivity as JSON that includes a
        // relation field.
        assertTrue(new JSONObject(report.getStringExtra("report")).has("relation"));

        as(writer);
        Letter mine = letters("SEND").get(0);
        // The writer's sent letter now counts one reply.
        assertEquals(1, mine.getReplyCount());
    }

    @Test
    public void requestAGreenLightWithTheFreeStamp() throws Exception {
        String her = user("받는이", User.Sex.FEMALE);
        user("쓰는이", User.Sex.MALE);
        screenshots(1);
        Activity box = letterBox();
        box.findViewById(R.id.title_left_btn).performClick();
        Activity req = next(box).get();
        req.findViewById(R.id.letter_request_greenlight_imagebtn).performClick();
        runFor(100);
        ((EditText) req.findViewById(R.id.include_greenlight_subject_edittext)).setText("이거 그린라이트인가요?");
        ((EditText) req.findViewById(R.id.include_request_greenlight_body_edittext)).setText("매일 먼저 연락이 와요.");
        ((EditText) req.findViewById(R.id.include_greenlight_green_textview)).setText("그린라이트");
        ((EditText) req.findViewById(R.id.include_greenlight_red_textview)).setText("아니에요");
        pick(req, R.id.include_greenlight_screenshot_btn, 1);
        req.findViewById(R.id.include_greenlight_next_btn).performClick();
        runFor(100);
        // Stamp 0 reaches 10 people for 0 carrots; stamp 1 reaches 50.
        assertEquals("10명 응답", ((TextView) req.findViewById(R.id.letter_request_person0)).getText().toString());
        assertEquals("0", ((TextView) req.findViewById(R.id.letter_request_price0)).getText().toString());
        assertEquals("50명 응답", ((TextView) req.findViewById(R.id.letter_request_person1)).getText().toString());
        // Choosing stamp 0 makes the question free, so completing brings no carrot dialog.
        req.findViewById(R.id.letter_request_stamp0_layout).performClick();
        check(req, R.id.letter_request_nickname_radiogroup, 1);
        req.findViewById(R.id.letter_request_complete_btn).performClick();
        AlertDialog done = alert();
        assertEquals("그린라이트 질문을 보냈습니다.", message(done));
        press(done, DialogInterface.BUTTON_POSITIVE);
        returnTo(box, req);
        ListGalleryView sent = box.findViewById(R.id.letter_list_content_send_layout);
        runUntil(() -> sent.getLetterList() != null && !sent.getLetterList().isEmpty());
        // The sent question's recipient line counts votes against the stamp's 10 people, none yet.
        assertEquals("투표 0/10", sent.getLetterList().get(0).getTo());

        as(her);
        Letter got = letters("RECV").get(0);
        assertEquals(Letter.SubType.GREENLIGHT, got.getSubType());
        assertEquals("익명", got.getNickname());
        // Her copy has the GREENLIGHT subtype, the anonymous name, the first answer text and the
        // single image.
        assertEquals("그린라이트", got.getGreenLightAnswer());
        assertEquals(1, got.getAttachment().size());
    }

    @Test
    public void likeEveryReplyToMyLetterThenResendIt() throws Exception {
        List<String> readers = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // The three readers share a base name; each is still a separate user.
            readers.add(user("답장이", User.Sex.FEMALE));
        }
        String writer = user("쓰는이", User.Sex.MALE);
        send("답장이 늦어요", null, 0);
        for (String reader : readers) {
            as(reader);
            Letter got = letters("RECV").get(0);
            assertEquals("답장이 늦어요", got.getSubject());
            // Each reader replies through the service without anonymity, giving the writer's
            // letter 3 replies.
            app().getWorryPostboxService().reply(got.getId(), "조금만 기다려 보세요. 바쁠 수도 있어요.", false);
        }
        as(writer);
        // Two carrots are granted for the resend, which costs 1 and leaves 1 as checked at the
        // end.
        backend().grantCarrots(writer, 2);
        Activity box = letterBox();
        box.findViewById(R.id.letter_info_outcome_tab).performClick();
        ListGalleryView sent = box.findViewById(R.id.letter_list_content_send_layout);
        runUntil(() -> sent.getLetterList() != null && !sent.getLetterList().isEmpty());
        shadowOf((ListView) sent).performItemClick(0);
        Activity letter = next(box).get();
        ListView replies = letter.findViewById(R.id.letter_readreply_listview);
        // The reply rows are awaited as laid-out children because the like buttons are reached
        // through getChildAt.
        runUntil(() -> replies.getChildCount() == 3);
        for (int i = 0; i < 3; i++) {
            Button like = replies.getChildAt(i).findViewById(R.id.letter_counsel_answer_btn);
            like.performClick();
            // Each like is confirmed by its button turning selected before the next is pressed.
            runUntil(like::isSelected);
        }
        letter.findViewById(R.id.letter_close_btn).performClick();
        returnTo(box, letter);
        // Closing the letter after liking every reply brings a dialog on the box offering to
        // resend; accepting opens the form with the old subject filled in.
        AlertDialog resend = alert();
        press(resend, DialogInterface.BUTTON_POSITIVE);
        Activity req = next(box).get();
        assertEquals("답장이 늦어요", ((EditText) req.findViewById(R.id.letter_subject_edittext)).getText().toString());
        req.findViewById(R.id.letter_next_btn).performClick();
        req.findViewById(R.id.letter_request_complete_btn).performClick();
        assertEquals("고민편지를 보냈습니다.", message(alert()));
        assertEquals(1, app().getCurrentUser().getCarrotCount());
        // The writer now has 2 sent letters: the first one and the resent one.
        assertEquals(2, letters("SEND").size());
    }

    @Test
    public void voteOnAGreenLightAndDiscussIt() throws Exception {
        String her = user("받는이", User.Sex.FEMALE);
        String him = user("그사람", User.Sex.MALE);
        String writer = user("쓰는이", User.Sex.MALE);
        app().getWorryPostboxService().send(nickname, true, 10, "", "이거 그린라이트인가요?", "매일 먼저 연락이 와요.", "맞아요", "아니에요");
        String question = letters("SEND").get(0).getId();
        // 21 opinions are posted; the 2 ms pause keeps their times apart, and the list below shows
        // them newest first.
        for (int i = 0; i < 21; i++) {
            app().getWorryPostboxService().reply(question, "의견 " + i);
            Thread.sleep(2);
        }
        as(him);
        // He votes "N" on his copy, giving the red side 1 vote before she votes.
        app().getWorryPostboxService().greenLight(letters("RECV").get(0).getId(), "N");
        as(her);
        Activity box = letterBox();
        shadowOf((ListView) box.findViewById(R.id.letter_list_content_recv_layout)).performItemClick(0);
        Activity vote = next(box).get();
        View green = vote.findViewById(R.id.row_greenlight_green_radiobtn);
        runUntil(green::hasOnClickListeners);
        green.performClick();
        // The second click on green adds no vote: the totals read 1 green, 1 red.
        green.performClick();
        ListView replies = vote.findViewById(R.id.letter_reply_listview);
        runUntil(() -> replies.getAdapter() != null);
        assertEquals("1명 1명", votes(vote));
        // the unknown button in the results sends no second vote
        assertFalse(vote.findViewById(R.id.row_greenlight_unknown_textview).hasOnClickListeners());
        vote.findViewById(R.id.fragment_greenlight_tab_male_btn).performClick();
        // The male tab shows only his red vote, 0 and 1; the female tab only her green vote, 1 and
        // 0.
        assertEquals("0명 1명", votes(vote));
        vote.findViewById(R.id.fragment_greenlight_tab_female_btn).performClick();
        assertEquals("1명 0명", votes(vote));

        // 22 rows are shown before more load; clicking the last one, position 21, loads one more,
        // and 의견 0, the oldest, then sits at position 21.
        assertEquals(22, replies.getAdapter().getCount());
        shadowOf(replies).performItemClick(21);
        runUntil(() -> replies.getAdapter().getCount() == 23);
        assertEquals("의견 0", ((Letter) replies.getAdapter().getItem(21)).getBody());
        ((EditText) vote.findViewById(R.id.letter_reply_write_edittext)).setText("고백해 보세요!");
        vote.findViewById(R.id.letter_reply_write_btn).performClick();
        runUntil(() -> replies.getAdapter().getCount() == 24);
        // Her new reply appears at position 1, ahead of the older ones.
        assertEquals("고백해 보세요!", ((Letter) replies.getAdapter().getItem(1)).getBody());

        // Row 2 now holds 의견 20; liking it twice gives one like and a refusal message, and the
        // writer later sees it as bestReply.
        Button like = row(replies, 2).findViewById(R.id.row_greenlight_answer_like_btn);
        like.performClick();
        runUntil(() -> like.getText().toString().equals("좋아요 1"));
        like.performClick();
        assertEquals("이미 평가한 답변입니다.", answer());
        Button dislike = row(replies, 3).findViewById(R.id.row_greenlight_answer_dislike_btn);
        dislike.performClick();
        runUntil(() -> dislike.getText().toString().equals("별로예요 1"));

        as(writer);
        JSONObject mine = new JSONObject(app().getWorryPostboxService().get(question));
        assertEquals("의견 20", mine.getJSONObject("bestReply").getString("body"));
        assertEquals(2, mine.getJSONObject("sendLetter").getInt("replyCount"));
    }

    @Test
    public void deleteAReceivedLetterAndDemolishASentOne() throws Exception {
        String her = user("받는이", User.Sex.FEMALE);
        String writer = user("쓰는이", User.Sex.MALE);
        // One carrot plus the free first letter pays for both sends, leaving 0.
        backend().grantCarrots(writer, 1);
        send("철거할 편지", null, 0);
        send("지울 편지", null, 0);
        Activity box = letterBox();
        box.findViewById(R.id.letter_info_outcome_tab).performClick();
        ListGalleryView sent = box.findViewById(R.id.letter_list_content_send_layout);
        runUntil(() -> sent.getLetterList() != null && sent.getLetterList().size() == 2);
        assertEquals(0, app().getCurrentUser().getCarrotCount());
        // Row 1 is the older letter, 철거할 편지; demolishing it needs a carrot, so the confirm leads
        // to carrotfalse.
        row(sent, 1).findViewById(R.id.letter_list_row_delete_imageview).performClick();
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        AlertDialog noCarrot = alert();
        assertEquals(app().getString(R.string.carrotfalse), message(noCarrot));
        press(noCarrot, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(StoreActivity.class.getName(), shadowOf(box).getNextStartedActivity().getComponent().getClassName());
        // The carrot is added on the backend and on the app's user so both hold 1 before the
        // retry.
        backend().grantCarrots(writer, 1);
        app().getCurrentUser().setCarrotCount(1);
        row(sent, 1).findViewById(R.id.letter_list_row_delete_imageview).performClick();
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        // Demolition removes the letter from the sent list and spends the carrot, leaving 지울 편지
        // alone.
        runUntil(() -> sent.getLetterList().size() == 1);
        assertEquals("지울 편지", sent.getLetterList().get(0).getSubject());
        String sentTo = sent.getLetterList().get(0).getTo();
        assertEquals(0, app().getCurrentUser().getCarrotCount());

        as(her);
        box = letterBox();
        ListGalleryView recv = box.findViewById(R.id.letter_list_content_recv_layout);
        // Her box holds both letters plus the staff letter; the demolished one, second, is marked
        // DEMOLITION.
        assertEquals(3, recv.getLetterList().size());
        assertEquals(Letter.Status.DEMOLITION, recv.getLetterList().get(1).getStatus());
        row(recv, 0).findViewById(R.id.letter_list_row_delete_imageview).performClick();
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        runUntil(() -> recv.getLetterList().size() == 2);
        // Opening the demolished letter removes it from the list, leaving only the staff letter.
        shadowOf((ListView) recv).performItemClick(0);
        runUntil(() -> recv.getLetterList().size() == 1);
        assertEquals(Letter.Type.TEXTAT, letters("RECV").get(0).getType());
        assertEquals(1, letters("RECV").size());
        as(writer);
        // Her deletions leave the writer's copy untouched: his remaining letter keeps its
        // recipient text.
        assertEquals(sentTo, letters("SEND").get(0).getTo());
    }

    @Test
    public void theFormChecksItsFieldsAndTheStandInItsPrice() throws Exception {
        user("쓰는이", User.Sex.MALE);
        Activity box = letterBox();
        box.findViewById(R.id.title_left_btn).performClick();
        Activity req = next(box).get();
        req.findViewById(R.id.letter_request_letter_imagebtn).performClick();
        runFor(100);
        // The form checks the body first, then the subject, each failure shown as a message read
        // by answer().
        req.findViewById(R.id.letter_next_btn).performClick();
        assertEquals("내용을 입력해 주세요.", answer());
        ((EditText) req.findViewById(R.id.letter_body_edittext)).setText("요즘 고민이 많아요.");
        req.findViewById(R.id.letter_next_btn).performClick();
        assertEquals("제목을 입력해 주세요.", answer());
        // Back on the form asks to discard; confirming returns the flipper to the menu, child 0.
        req.onBackPressed();
        AlertDialog leave = alert();
        assertEquals("작성 중인 편지를 취소하시겠어요?", message(leave));
        press(leave, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, ((ViewFlipper) req.findViewById(R.id.letter_request_viewflipper)).getDisplayedChild());

        req.findViewById(R.id.letter_request_greenlight_imagebtn).performClick();
        runFor(100);
        ((EditText) req.findViewById(R.id.include_greenlight_subject_edittext)).setText("그린라이트인가요?");
        ((EditText) req.findViewById(R.id.include_request_greenlight_body_edittext)).setText("매일 먼저 연락이 와요.");
        ((EditText) req.findViewById(R.id.include_greenlight_green_textview)).setText("그린라이트가 맞아요");
        ((EditText) req.findViewById(R.id.include_greenlight_red_textview)).setText("아니에요");
        req.findViewById(R.id.include_greenlight_next_btn).performClick();
        // The first green answer is refused, while the shorter 맞아요 passes below.
        assertEquals("답변을 입력해 주세요.", answer());
        ((EditText) req.findViewById(R.id.include_greenlight_green_textview)).setText("맞아요");
        req.findViewById(R.id.include_greenlight_next_btn).performClick();
        // No stamp is chosen here; completing asks for carrots and nothing is sent.
        req.findViewById(R.id.letter_request_complete_btn).performClick();
        AlertDialog noCarrot = alert();
        assertEquals(app().getString(R.string.carrotfalse), message(noCarrot));
        press(noCarrot, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(StoreActivity.class.getName(), shadowOf(req).getNextStartedActivity().getComponent().getClassName());
        assertTrue(letters("SEND").isEmpty());
    }

    @Test
    public void afterTheFreeLetterAndGreenLightTheMenuAsksForCarrots() throws Exception {
        user("쓰는이", User.Sex.MALE);
        // After the first letter and one green-light question, each menu entry asks for carrots
        // before opening its form.
        send("첫 편지", null, 0);
        app().getWorryPostboxService().send(nickname, true, 10, "", "그린라이트인가요?", "매일 연락이 와요.", "맞아요", "아니에요");
        Activity box = letterBox();
        box.findViewById(R.id.title_left_btn).performClick();
        Activity req = next(box).get();
        for (int menu : new int[] {R.id.letter_request_letter_imagebtn, R.id.letter_request_greenlight_imagebtn}) {
            req.findViewById(menu).performClick();
            AlertDialog noCarrot = alert();
            assertEquals(app().getString(R.string.carrotfalse), message(noCarrot));
            press(noCarrot, DialogInterface.BUTTON_NEGATIVE);
            assertEquals(StoreActivity.class.getName(), shadowOf(req).getNextStartedActivity().getComponent().getClassName());
            // The flipper stays on the menu, child 0, for both entries.
            assertEquals(0, ((ViewFlipper) req.findViewById(R.id.letter_request_viewflipper)).getDisplayedChild());
        }
    }

    @Test
    public void aReplyNeedsItsLengthAndALetterStillThere() throws Exception {
        String her = user("받는이", User.Sex.FEMALE);
        String writer = user("쓰는이", User.Sex.MALE);
        backend().grantCarrots(writer, 1);
        send("철거할 편지", null, 0);
        String sentId = letters("SEND").get(0).getId();
        as(her);
        Activity box = letterBox();
        ListGalleryView recv = box.findViewById(R.id.letter_list_content_recv_layout);
        shadowOf((ListView) recv).performItemClick(0);
        Activity letter = next(box).get();
        runUntil(letter.findViewById(R.id.letter_writereply_include)::isShown);
        EditText reply = letter.findViewById(R.id.letter_counsel_answer_edittext);
        reply.setText("힘내요");
        letter.findViewById(R.id.letter_counsel_answer_btn).performClick();
        // 힘내요 is 3 characters, below the 10 to 500 range the message states.
        assertEquals("답장은 10자 이상 500자 이하로 입력해 주세요.", answer());
        as(writer);
        // The writer demolishes the letter while her reply screen is open, so the next send fails.
        app().getWorryPostboxService().demolition(sentId);
        as(her);
        reply.setText("조금만 기다려 보세요. 바쁠 수도 있어요.");
        letter.findViewById(R.id.letter_counsel_answer_btn).performClick();
        assertEquals("답장을 보내지 못했습니다.", answer());

        // Her copy is deleted through the service first; deleting the stale row still removes it
        // from the list and leaves no dialog showing.
        app().getWorryPostboxService().delete(recv.getLetterList().get(0).getId());
        row(recv, 0).findViewById(R.id.letter_list_row_delete_imageview).performClick();
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        runUntil(() -> recv.getLetterList().size() == 1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void readAStaffLetter() throws Exception {
        user("받는이", User.Sex.FEMALE);
        Activity box = letterBox();
        TextView recvTab = box.findViewById(R.id.letter_info_income_tab);
        // A new user's only received letter is the staff letter.
        assertEquals("받은 편지 (1)", recvTab.getText().toString());
        Letter staff = ((ListGalleryView) box.findViewById(R.id.letter_list_content_recv_layout)).getLetterList().get(0);
        shadowOf((ListView) box.findViewById(R.id.letter_list_content_recv_layout)).performItemClick(0);
        Activity letter = next(box).get();
        assertEquals(TextAtLetterActivity.class, letter.getClass());
        WebView web = letter.findViewById(R.id.letter_textat_webview);
        runUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The staff letter's body is the URL its web view loads.
        assertEquals(staff.getBody(), shadowOf(web).getLastLoadedUrl());
        // a store link on a phone with no store app is ignored
        shadowOf(app()).checkActivities(true);
        // With checkActivities on, a market link no app can open is caught and not started, as on
        // the event page in CarrotJobsTest.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=com.example.app"));
        shadowOf(app()).checkActivities(false);
        letter.findViewById(R.id.letter_textat_close_btn).performClick();
        returnTo(box, letter);
        // Reading the letter drops the new count from the tab label.
        assertEquals("받은 편지", recvTab.getText().toString());
        View badge = home.findViewById(R.id.home_letterbox_new_badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        box.findViewById(R.id.title_right_btn).performClick();
        returnTo(home, box);
        // The home badge stays until the box is closed through the title's right button and home
        // is shown again.
        assertEquals(View.INVISIBLE, badge.getVisibility());
    }

    /** A signed-up user, logged in, with a nickname of its own (nicknames are unique on the stand-in). */
    private String user(String name, User.Sex sex) throws Exception {
        // nickname is set before signing in, so send() and report() called afterwards write as
        // this user.
        nickname = nick(name);
        return storedLogin(nickname, sex);
    }

    /** The row of the list that shows the item at this adapter position. */
    private static View row(ListView list, int position) {
        // getChildAt counts laid-out children from the first visible row, so the offset turns an
        // adapter position into a child index; a position off screen gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The green and red counts of the result tab shown. */
    private static String votes(Activity a) {
        // Worked example: one green vote and one red read as "1명 1명".
        return ((TextView) a.findViewById(R.id.row_greenlight_green_person_textview)).getText() + " "
                + ((TextView) a.findViewById(R.id.row_greenlight_red_person_textview)).getText();
    }

    /** Logs in as the user, as the next start of the app does with the stored login. */
    private static void as(String email) throws Exception {
        app().login(email, PW);
        app().setUser(null);
    }

    /** The user's letters of one box (RECV or SEND), first page, as the stand-in keeps them. */
    private static List<Letter> letters(String type) throws Exception {
        // Only page 0 is read; getLetterList turns its letters array into Letter objects.
        JSONObject box = new JSONObject(app().getWorryPostboxService().subList(type, 0));
        return app().getWorryPostboxService().getLetterList(box.getJSONArray("letters"));
    }

    /** Sends a letter to three users as the logged-in user, with a report and screenshots if given. */
    private void send(String subject, String reportId, int shots) throws Exception {
        List<String> files = new ArrayList<>();
        for (int i = 0; i < shots; i++) {
            // Files are named by index in the cache dir, so a later call overwrites the images of
            // an earlier one.
            File f = new File(app().getCacheDir(), String.valueOf(i));
            // Widths 40, 60 and so on give each image its own size.
            Files.write(f.toPath(), png(40 + i * 20));
            files.add(f.getPath());
        }
        String body = "그 사람이 요즘 답장을 늦게 해요. 어떻게 해야 할까요?";
        // Without screenshots the overload taking no file list is used.
        if (shots > 0) {
            app().getWorryPostboxService().send(nickname, false, 3, "", reportId, subject, body, files);
        } else {
            app().getWorryPostboxService().send(nickname, false, 3, "", reportId, subject, body);
        }
    }

    private static byte[] png(int width) {
        Bitmap b = Bitmap.createBitmap(width, 80, Bitmap.Config.ARGB_8888);
        // Adding the width to the colour makes each image's pixels, and so its bytes, differ.
        b.eraseColor(0xFF00AA00 + width);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // For PNG, Bitmap.compress ignores the quality value.
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void check(Activity a, int group, int index) {
        ((RadioGroup) a.findViewById(group)).getChildAt(index).performClick();
    }

    /** Opens the picker with this button, allows the storage access it asks for and picks all n images. */
    private static void pick(Activity req, int button, int n) {
        req.findViewById(button).performClick();
        Activity picker = next(req).get();
        ShadowActivity.PermissionsRequest ask = shadowOf(picker).getLastRequestedPermission();
        // Each 0 is PackageManager.PERMISSION_GRANTED, answering the picker's own request code and
        // permissions.
        picker.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] {0, 0});
        GridView grid = picker.findViewById(R.id.imagepicker_gridview);
        // The grid is expected to show exactly the n images screenshots() placed, so n children
        // means all are loaded.
        runUntil(() -> grid.getChildCount() == n);
        for (int i = 0; i < n; i++) {
            grid.getChildAt(i).performClick();
        }
        picker.findViewById(R.id.title_right_btn).performClick();
        returnTo(req, picker);
    }

    /** Starts the app and opens the letter box from home, its received letters loaded. */
    private Activity letterBox() {
        // home is kept in the field so readAStaffLetter can check its badge after the box closes.
        home = next(startApp().get()).get();
        home.findViewById(R.id.home_letterbox_btn).performClick();
        Activity box = next(home).get();
        ListGalleryView recv = box.findViewById(R.id.letter_list_content_recv_layout);
        // Each new user holds the staff letter, so the received list always becomes non-empty and
        // the wait ends.
        runUntil(() -> recv.getLetterList() != null && !recv.getLetterList().isEmpty());
        return box;
    }

    /** A partner and an uploaded KakaoTalk chat of the logged-in user, analysed into a report. */
    private String report() throws Exception {
        // analyse returns the report id, which letters sent afterwards carry.
        return analyse(addPartner("지민", Emotion.Relation.FRIEND), chat(nickname, "지민", 9, "좋았어 고마워", "오늘 하루 어땠어?"));
    }

    /** Puts small images where the picker finds them: files on the external storage, listed by the MediaStore. */
    private static void screenshots(int n) throws Exception {
        // A one-column cursor of MediaStore DATA paths, the column through which the picker finds
        // the image files.
        MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
        for (int i = 0; i < n; i++) {
            File f = new File(Environment.getExternalStorageDirectory(), "DCIM/shot" + i + ".png");
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), png(40 + i * 20));
            cursor.addRow(new Object[] {f.getPath()});
        }
        // The provider answers every query under the MediaStore authority with the same cursor,
        // whatever the uri or selection; inserts, deletes and updates change nothing.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() {
                return true;
            }

            public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
                return cursor;
            }

            public String getType(Uri uri) {
                return null;
            }

            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }
}
