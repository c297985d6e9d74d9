/*
 * Stored chat entry: a question with its answer, date, status, credit count, and English and
 * Spanish forms of the question and of another question. Each field maps to the JSON key in its
 * ModelMapper annotation. getAllChats and getChatInfo both read every stored row. The first
 * returns them all and the second only the first row.
 */
package com.cynoren.models;

import com.cynoren.activerecordebase.ActiveRecordBase;
import com.cynoren.activerecordebase.ActiveRecordException;
import com.cynoren.app.CynoRenApplication;
import com.cynoren.modelmapper.ModelMapper;

import java.util.ArrayList;
import java.util.List;

public class ChatInfo extends ActiveRecordBase {

    @ModelMapper(JsonKey = "question")
    public String question = "";

    @ModelMapper(JsonKey = "answer")
    public String answer = "";

    @ModelMapper(JsonKey = "question_date")
    public String question_date = "";


    @ModelMapper(JsonKey = "credits_questions")
    public int credits_questions = 0;

    @ModelMapper(JsonKey = "status")
    public int status = 0;

    @ModelMapper(JsonKey = "question_spanish")
    public String question_spanish = "";

    @ModelMapper(JsonKey = "question_english")
    public String question_english = "";


    @ModelMapper(JsonKey = "other_question_spanish")
    public String other_question_spanish = "";

    @ModelMapper(JsonKey = "other_question_english")
    public String other_question_english = "";

    /**
     *
     * @return ArrayList of ChatInfo from data base
     */

    public static ArrayList<ChatInfo> getAllChats() {
        // Starts with an empty list and replaces it only when rows exist, so callers never get
        // null. A database error also yields an empty list, which looks the same as having no
        // chats.
        ArrayList<ChatInfo> m_list = new ArrayList<ChatInfo>();
        try {
            List<ChatInfo> lst = CynoRenApplication.Connection().findAll(ChatInfo.class);
            if (lst != null && lst.size() > 0) {
                // Copying into a new ArrayList gives the declared return type whatever List
                // implementation findAll returns.
                m_list = new ArrayList<ChatInfo>(lst);
            }
        } catch (ActiveRecordException e) {
            e.printStackTrace();
        }
        return m_list;
    }

    /**
     * get first ChatInfo object from data base
     * @return ChatInfo Object, or null if none is stored
     */
    public static ChatInfo getChatInfo() {
        try {
            // Loads every row to take the first one. It returns null both when nothing is stored
            // and when the read throws.
            List<ChatInfo> lst = CynoRenApplication.Connection().findAll(ChatInfo.class);
            if (lst != null && lst.size() > 0) {
                return lst.get(0);
            }
        } catch (ActiveRecordException e) {
            e.printStackTrace();
        }
        return null;
    }

}
