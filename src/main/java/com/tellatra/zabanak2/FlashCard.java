/*
 * Models a flashcard whose question and answers arrive as raw strings, either plain text or JSON.
 * inistaling parses query into jsonQuery and cached fields such as mode, str_query and media
 * names, and parses answer into jsonArrayAnswer. addQuery and addAnswer rebuild those JSON
 * objects, and getQuery and getAnswer serialize them back. The index-based getters and setters
 * work on jsonArrayAnswer and log any JSON failure rather than throwing, returning a default
 * instead. fixQueryForVerb builds a word or letter cloze from str_query, so it needs inistaling or
 * another assignment of str_query to run first.
 */
package com.tellatra.zabanak2;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlashCard {

    public int id;
    public int idFlashCard;
    public int idChild;
    public String query;
    public String answer;
    public String nameChild;
    public int update ;
    public int understand ;
    public int foreget ;
    public float avrage ;
    public int classroom;
    public int status ;
    public int time;
    public int group;
    public int section ;
    public int lesson ;
    public int idGroupPublic;
    public int level;
    public String Tag1;
    public String Tag2;


    /**
     * Parsed answers. Each object uses the keys title, id_answer, image, answer_example and sound,
     * as written by addAnswer.
     */
    JSONArray jsonArrayAnswer = new JSONArray();
    /**
     * Parsed question, with the keys mode, modeFlashcard, query_title, query_example, title, image
     * and sound.
     */
    JSONObject jsonQuery = new JSONObject() ;
    /**
     * 0 and 1 map to the modeLitner and modeLearn strings; it stays 0 unless the query JSON or
     * addQuery sets it.
     */
    public int modeFlashcard=0;
    public int lastTimeMode=0;

    /**** QUERY **/
    public int mode;
    public String query_title;
    public String queryExample;
    public String str_query;
    public String image_query;
    /**
     * Stays null until inistaling reads a JSON query that has a sound key.
     */
    public String sound_query = null;

    /**** ANSWER **/
    public String image_answer;
    public String sound_answer;
    public String nameGroupPublic;


    public boolean select = true;
    public boolean isSelect = false ;



    public FlashCard() {
        super();
    }

    /**
     * Maps mode 0 to 4 to string resources; any other value is shown as "-" plus the number, for
     * example mode 7 gives "-7".
     */
    public String getModeString(Context c) {
        String str = "";
        switch (mode) {
            case 0:
                str = c.getString(R.string.questionMode0);
                break;
            case 1:
                str = c.getString(R.string.questionMode1);
                break;
            case 2:
                str = c.getString(R.string.questionMode2);
                break;
            case 3:
                str = c.getString(R.string.questionMode3);
                break;
            case 4:
                str = c.getString(R.string.verb);
                break;
            default:
                str = "-" + mode;
                break;
        }


        return str;
    }

    /**
     * Same scheme for modeFlashcard: 0 and 1 use resources, and for example 5 gives "-5".
     */
    public String getModeFlashcardString(Context c) {
        String str = "";
        switch (modeFlashcard) {
            case 0:
                str = c.getString(R.string.modeLitner);
                break;
            case 1:
                str = c.getString(R.string.modeLearn);
                break;
            default:
                str = "-" + modeFlashcard;
                break;
        }


        return str;
    }

    /**
     * An empty or null title falls back to str_query, the main question text.
     */
    public String getTitle() {
        if (query_title != null && !query_title.equals("")) {
            return query_title;
        } else return str_query;
    }

    /**
     * Serialized form of the answers, the shape that inistaling parses back from the answer field.
     */
    public String getAnswer() {
        return jsonArrayAnswer.toString();
    }

    public String getQuery() {
        return jsonQuery.toString();
    }

    /**
     * With no parsed answers it returns the raw answer string. A bad index or a missing title
     * raises JSONException, which is caught, and the method again returns the raw answer.
     */
    public String getAnswer(int index) {
        String str = null;
        try {
            if (jsonArrayAnswer.length() > 0)
                str = jsonArrayAnswer.getJSONObject(index).getString("title");
            else str = answer;
        } catch (JSONException e) {
            str = answer;
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Returns "" when the array is empty, the index is bad, or the key is absent or JSON null.
     */
    public String getAnswerExample(int index) {
        String str = "";
        try {
            if (jsonArrayAnswer.length() > 0) {
                JSONObject jObject = jsonArrayAnswer.getJSONObject(index);
                if(!jObject.isNull("answer_example"))
                str = jObject.getString("answer_example");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Returns 0 on any failure, the same value as the first slot's id. addAnswer writes id_answer
     * only for non-null answers, so an empty slot also reads as 0 here.
     */
    public int getAnswerId(int index) {
        int str = 0;
        try {
            str = jsonArrayAnswer.getJSONObject(index).getInt("id_answer");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Returns "" on failure and logs the error together with the whole answer array.
     */
    public String getAnswerSound(int index) {
        String str = "";
        try {
            if (jsonArrayAnswer.length() > 0)
                str = jsonArrayAnswer.getJSONObject(index).getString("sound");
        } catch (JSONException e) {
            Log.e("errore", e.toString() + " : " + jsonArrayAnswer.toString());
            e.printStackTrace();
        }
        return str;
    }

    public String getAnswerImage(int index) {
        String str = "";
        try {
            if (jsonArrayAnswer.length() > 0)
                str = jsonArrayAnswer.getJSONObject(index).getString("image");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * The index must already exist in jsonArrayAnswer; if not, the JSONException is caught and
     * nothing changes.
     */
    public void setAnswerImage(int index, String id) {
        try {
            jsonArrayAnswer.getJSONObject(index).put("image", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes only jsonQuery, not image_query, so the new value shows up through getQuery but not
     * in the cached field.
     */
    public void setQueryImage(String id) {
        try {
            jsonQuery.put("image", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setQuerySound(String id) {
        try {
            jsonQuery.put("sound", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }




    public void setAnswerSound(int index, String id) {
        try {
            jsonArrayAnswer.getJSONObject(index).put("sound", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the query as JSON only when it starts with "{". The keys query_title, mode, title,
     * image and sound are required: if one is missing the catch sets str_query to the raw JSON
     * text, while fields read before the failure keep their new values. modeFlashcard and
     * query_example are optional.
     */
    public void inistaling(boolean isRandom) {
        try {
            if (query != null && query.startsWith("{")) {
                jsonQuery = new JSONObject(query);
                query_title = jsonQuery.getString("query_title");
                mode = jsonQuery.getInt("mode");
                if(!jsonQuery.isNull("modeFlashcard"))
                    modeFlashcard = jsonQuery.getInt("modeFlashcard");
                if( !jsonQuery.isNull("query_example"))
                    queryExample = jsonQuery.getString("query_example");

                str_query = jsonQuery.getString("title");
                image_query = jsonQuery.getString("image");
                sound_query = jsonQuery.getString("sound");

            } else {
                str_query = query;
            }

        } catch (JSONException e) {
            str_query = query;
            e.printStackTrace();
        }


        try {
            // Random branch: the number of answers to take depends on mode. Mode 0 takes 1, mode 2
            // takes 2 and mode 3 takes 4; modes 1 and 4 and unknown modes take 0.
            if(isRandom) {
                JSONArray jRandomArray = new JSONArray(answer);
                int size = 0;
                switch (mode) {
                    case 0:
                        size = 1;
                        break;
                    case 1:
                        size = 0;
                        break;
                    case 2:
                        size = 2;
                        break;
                    case 3:
                        size = 4;
                        break;
                    case 4:
                        size = 0;
                        break;
                }


                // For example, mode 3 fills a with 0..3 and then removes random positions,
                // appending for instance answers 2, 0, 3, 1 in that order. The answer JSON needs
                // at least size entries, or the exception stops the loop partway through.
                ArrayList<Integer> a = new ArrayList<>(size);
                for(int i=0;i<size;i++)
                    a.add(i);
                // Append the first `size` answers in a random order
                Random rand = new Random();
                while(a.size() > 0) {
                    int index = rand.nextInt(a.size());
                    int rand_r = a.remove(index);
                    // Appends to the current array rather than replacing it, so calling this twice
                    // on one card doubles the answers.
                    jsonArrayAnswer.put(jRandomArray.get(rand_r));
                }
            }else {
                // Non-random branch: replaces the array with every answer, in stored order.
                jsonArrayAnswer = new JSONArray(answer);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Always writes exactly four slots, replacing any earlier answers, so each argument array must
     * have at least four elements. A null element becomes "" and a null answer also leaves
     * id_answer out.
     */
    public void addAnswer(String[] answers, String[] answersExample,Uri[] images, String sounds[]) {
        try {
            jsonArrayAnswer = new JSONArray();
            for (int i = 0; i < 4; i++) {
                JSONObject jObject = new JSONObject();
                if (answers[i] != null) {
                    jObject.put("id_answer", i);
                    jObject.put("title", answers[i]);
                } else {
                    jObject.put("title", "");
                }
                if (images[i] != null) {
                    jObject.put("image", images[i]);
                } else {
                    jObject.put("image", "");
                }
                if (answersExample[i] != null) {
                    jObject.put("answer_example", answersExample[i]);
                } else {
                    jObject.put("answer_example", "");
                }
                if (sounds[i] != null) {
                    jObject.put("sound", sounds[i]);
                } else {
                    jObject.put("sound", "");
                }
                jsonArrayAnswer.put(jObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds jsonQuery, writing nulls as "". Of the cached fields it updates only mode and
     * modeFlashcard; str_query, query_title and the media fields keep their old values.
     */
    public void addQuery(int id, String queryTitle, String query, String queryExample, String imgQuery, String soundQuery, int mode, int flashcardMode) {

        try {
            this.mode = mode;
            this.modeFlashcard = flashcardMode;
            jsonQuery = new JSONObject();
            jsonQuery.put("mode", mode);
            jsonQuery.put("modeFlashcard", flashcardMode);
            if (queryTitle != null) {
                jsonQuery.put("query_title", queryTitle);
            } else {
                jsonQuery.put("query_title", "");
            }
            if (queryExample != null) {
                jsonQuery.put("query_example", queryExample);
            } else {
                jsonQuery.put("query_example", "");
            }
            if (query != null) {
                jsonQuery.put("title", query);
            } else {
                jsonQuery.put("title", "");
            }
            if (imgQuery != null) {
                jsonQuery.put("image", imgQuery);
            } else {
                jsonQuery.put("image", "");
            }
            if (soundQuery != null) {
                jsonQuery.put("sound", soundQuery);
            } else {
                jsonQuery.put("sound", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * How many pieces fixQueryForVerb hides. It carries over between calls: after a letter card of
     * length 7, a later word card hides min(7, its word count) pieces.
     */
    int randomCountVerb = 2;
    int verb = 0;
    /**
     * arrayVerb holds every piece in text order; arrayRandom holds the hidden pieces in the order
     * they were picked and shares those objects with arrayVerb.
     */
    ArrayList<Verb> arrayVerb = new ArrayList<>();
    ArrayList<Verb> arrayRandom = new ArrayList<>();

    /**
     * Builds a fill-in exercise from the text before the first "/" after HTML is stripped. With at
     * most one space, the text is split into characters and all of them are hidden. With more
     * spaces, it is split into words, each with a trailing space, and randomCountVerb keeps its
     * previous value, starting at 2, capped at the number of words.
     */
    public String fixQueryForVerb() {
        arrayVerb.clear();
        arrayRandom.clear();
        String stemVerb = str_query;
        stemVerb = app.stripHTML(stemVerb);
        // Keeps only the text before the first "/", so "go / went" becomes "go" after the trim.
        if (stemVerb.indexOf("/") != -1) {
            stemVerb = stemVerb.substring(0, stemVerb.indexOf("/"));
        }
        stemVerb = stemVerb.trim();
        Random rnd = new Random();

        // Counts spaces. For example, "look up" has 1 and is split into 7 letters, all hidden,
        // while "pick it up" has 2 and is split into 3 words, of which min(2, 3) = 2 are hidden.
        int cc = stemVerb.length() - stemVerb.replace(" ", "").length();

        if (cc <= 1) {
            randomCountVerb = stemVerb.length();

            for (int i = 0; i < stemVerb.length(); i++) {
                Verb obj = new Verb();
                obj.id = i;
                obj.word = stemVerb.substring(i, i + 1);
                obj.enable = true;
                arrayVerb.add(obj);
            }
        } else {

            // Consecutive spaces give empty tokens, and these become " " pieces.
            String[] arraySplit = stemVerb.split(" ");
            randomCountVerb = Math.min(randomCountVerb, arraySplit.length);
            for (int i = 0; i < arraySplit.length; i++) {
                Verb obj = new Verb();
                obj.id = i;
                obj.word = arraySplit[i] + " ";
                obj.enable = true;
                arrayVerb.add(obj);
            }

        }

        // Picks random indices and skips any already hidden, until randomCountVerb pieces are
        // hidden. It ends because randomCountVerb never exceeds arrayVerb.size(). With an empty
        // stem both are 0 and nextInt is never called.
        while (arrayRandom.size() < randomCountVerb) {
            int r = rnd.nextInt(arrayVerb.size());
            boolean findItem = false ;
            for (int i = 0; i < arrayRandom.size(); i++) {
                if (arrayRandom.get(i).id == r) {
                    findItem = true ;
                }
            }
            if (!findItem) {
                arrayVerb.get(r).enable = false;
                Verb item = arrayVerb.get(r);
                item.enable = false;
                // A lone space piece, whether a letter-mode space or an empty word token, is shown
                // as "_" when hidden.
                if(item.word.equals(" "))
                    item.word="_";
                arrayRandom.add(item);
            }
        }

        // Overwrites str_query with the stripped stem, so a later call starts from the stem and
        // not from the original text.
        this.str_query = stemVerb;
        return stemVerb;
    }


}
