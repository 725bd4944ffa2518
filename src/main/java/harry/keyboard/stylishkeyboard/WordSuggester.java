/*
 * Turns a character sequence into a stem: the first character plus later characters in order,
 * ending on the last character. suggest forms two-letter stems from the first character and each
 * later one. It keeps a stem only if some word starts with it and ends with the last character.
 * expandCandidates then grows the stems one later character at a time while some word still starts
 * with them. The outcome is left in bestMatch and results, and getResults returns the results
 * without duplicates.
 */
package harry.keyboard.stylishkeyboard;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class WordSuggester {
    public String[] words;
    String firstChar;
    String lastChar;
    char[] chars;
    int index;
    private ArrayList<String> dictionary;
    public String bestMatch = "";
    ArrayList<String> results = new ArrayList<>();

    /**
     * bestMatch starts as words[0], so an empty array throws here. That value is what suggest
     * returns if its first call finds no stem.
     */
    public WordSuggester(String[] words) {
        this.words = words;

        bestMatch=this.words[0];
    }
    /**
     * Take the dictionary {hello, help} and the input h,g,e,l,l,o. suggest keeps "he". The next
     * round gives "hel" at indexes 3 and 4, then "hell" at 4, then "hello" at 5, the last index,
     * so "hello" is stored in results and becomes bestMatch. Each candidate can spawn several
     * stems per round, so the work grows quickly with input length.
     */
    private void expandCandidates(ArrayList<Candidate> candidates) {
        ArrayList<Candidate> expandedCandidates = new ArrayList<Candidate>();
        for (Candidate candidate : candidates) {
            if (candidate.position+1 == chars.length) {
                results.add(candidate.text);
            }else{
                for (int i=candidate.position+1; i < chars.length;i++) {
                    if (hasPrefix((""+candidate.text+chars[i]).toCharArray(),false)) {
                        expandedCandidates.add(new Candidate(""+candidate.text+chars[i],i));
                    }
                }
            }
        }
        if(expandedCandidates.size()>=1)
            expandCandidates(expandedCandidates);
        else{
            // With no completed stem, the first stem of the final round becomes bestMatch, and
            // every stem of that round is reported.
            if(results.size()>0){
                bestMatch = results.get(results.size()-1);
            }else{
                bestMatch = candidates.get(0).text;
                for (Candidate candidate : candidates) {
                    results.add(candidate.text);
                }
            }
        }
    }
    private boolean hasMatchingWord(char[] current) {
	
        boolean exists = false;
        String strCurrentString = "";
        for (char charTemp : current) {
            strCurrentString += charTemp;
        }
        for (String string : dictionary) {
            // A stem matches only if a single word both starts with it and ends with lastChar.
            if (string.startsWith(strCurrentString) && string.endsWith(lastChar)) {
                exists = true;
            }else{
                exists = false;
            }
            if (exists) {
                break;
            }
        }
        return exists;
    }

    private boolean hasPrefix(char[] current, boolean checkFullLength) {
        boolean found = false;
        String strCurrentString = "";
        for (char baseChar : current) {
            strCurrentString += baseChar;
        }
        for (String string : dictionary) {
            found = string.startsWith(strCurrentString);
            if (found) {
                break;
            }	
        }
        return found;
    }
    public String suggest(ArrayList<String> dic, int size, char[] base) {
        chars = base;
        dictionary = dic;
        firstChar = String.valueOf(base[0]);
        lastChar = String.valueOf(base[base.length -1]);
        ArrayList<Candidate> candidates = new ArrayList<Candidate>();
        for (index = 1; index < base.length; index++) {
            if (hasMatchingWord((firstChar + chars[index])
                .toCharArray()) &&
                !candidates.contains(firstChar + chars[index])) {
                candidates.add(new Candidate(firstChar + chars[index], index));
            }
        }
        // results is cleared before the search but bestMatch is not, so with no candidates the
        // previous call's answer comes back.
        results.clear();
        if(candidates.size()>0)
            expandCandidates(candidates);
        return bestMatch;
    }


    public ArrayList<String> getResults(){
        if (results != null) {
            // Going through a HashSet loses insertion order, so bestMatch may no longer be the
            // last element.
            Set <String> setItems = new HashSet<String>();
            setItems.addAll(results);
            results.clear();
            results.addAll(setItems);
            return results;
        }
        return results;
    }

    /** A stem being built and the index of the last input character it used. */
    static class Candidate {
        String text;
        int position;

        Candidate(String text, int position) {
            this.text = text;
            this.position = position;
        }
    }
}
