/*
 * Builds the pages of a story from a raw text resource and turns each valid line into a
 * PageDefinition with drawable, raw and layout ids that the Context looks up by name. GetStory
 * reads the lines and splits each one on "|". It gets the sound name from GetSoundRelativeName,
 * which cuts the image name at its first digit and then maps it through nastavObrazky. The Context
 * given to the constructor is the only shared state, and GetStory uses it for every lookup.
 */
package eu.inloop.storiesforbabies.ostatne;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class Stories {
	private Context ctx;
	
	public Stories(final Context ctx){
		this.ctx = ctx;
	}
	/**
	 * Funkcia, ktora vrati strany, ktore sa nachadzaju v story, ktoru najdeme na danej zadanej resource.
	 * Kazdy riadok ma tvar "text|obrazok|layout"; prazdne riadky a riadky zacinajuce "//" sa preskakuju.
	 * @param story co dostane ako parameter je link na resource (napr. R.raw.*)
	 * @return vraciame page definition, pricom mapujeme nazvy z riadkov na drawable, raw a layout resources.
	 */
	public PageDefinition[] GetStory(final int story){
		
		InputStream stranky = null;		   
		List<PageDefinition> result = new ArrayList<PageDefinition>();
		try {
			stranky = ctx.getResources().openRawResource(story);
			BufferedReader brStranky = new BufferedReader(new InputStreamReader(stranky));
			// Counts only non-blank, non-comment lines from 0, so the number in the error message
			// is the index among content lines, not the file line.
			int stranka = 0;
			String riadokInfo = "";
    		while ((riadokInfo = brStranky.readLine()) != null){
    			if (riadokInfo.trim().length() > 0 && !riadokInfo.startsWith("//")){
    				// The pipe is escaped because split takes a regex. Java drops trailing empty
    				// strings, so "text|img|" gives 2 parts and is rejected as bad syntax.
    				String[] casti = riadokInfo.split("\\|");
    				if (casti.length == 3){
    					// For example, a third field "big" gives the layout name
    					// "page_te_big_layout".
    					String layoutName = "page_te_" + casti[2] + "_layout";
    					int images = ctx.getResources().getIdentifier(casti[1], "drawable", ctx.getPackageName());
    					int sound = ctx.getResources().getIdentifier(GetSoundRelativeName(casti[1]), "raw", ctx.getPackageName());
    					int layout = ctx.getResources().getIdentifier(layoutName, "layout", ctx.getPackageName());
    					// getIdentifier returns 0 for an unknown name. Here only images and sound
    					// are turned into -1, and layout stays 0.
    					if (images == 0) images = -1;
    					if (sound == 0) sound = -1;
    					// An empty text field such as "|cow1|big" is stored as null text.
    					result.add(new PageDefinition(images, sound, layout, 
    							casti[0].length() == 0 ? null : casti[0]));
    				}
    				else System.err.println("Nesprávna syntax story (riadok: " + stranka + ")!");
    				stranka++;
    			}
    		}
			
		} catch (IOException e) {
			// On a read error, the pages parsed before the failure are still returned.
			e.printStackTrace();
		}
		finally{
			// Closing the raw stream releases the resource, and any failure while closing is
			// ignored.
			if (stranky != null)
				try {stranky.close();} catch (IOException e) {}
		}
		return result.toArray(new PageDefinition[0]);
	}
	/**
	 * Funkcia, ktora dostava ako parameter nazov resource a ponecha z neho len cast pred prvou cislicou,
	 * 							ktoru potom namapuje cez nastavObrazky. Napr. "sheep1_zima" -> "sheep" -> "ovca"
	 * @param name vstupny nazov resource.
	 * @return vracia nazov zvukoveho resource.
	 */
	private String GetSoundRelativeName(final String name){
		  char[] ar = name.toCharArray();
		  StringBuilder sb = new StringBuilder();
		  // Copies characters up to the first digit, so "sheep1_zima" becomes "sheep" and a name
		  // with no digit is kept whole.
		  for (int i=0;i<name.length() && !Character.isDigit(ar[i]); i++){
		        sb.append(ar[i]);
		  }

		return nastavObrazky(sb.toString());
	}

    private String nastavObrazky(final String sZviera)
    {
        String vystupZviera = sZviera;
        String[] povodneObrazky ={
      	        "cowkravahneda", "cowkravahnedavecer", "cowzima", "horsezima", "kackazima", "kacky", "kohutvecer",
      	        "kohuty", "kohutzima", "kravakozazima", "maciatka", "mouse2zima", "mouse3zima", 
      	        "mysikolac", "mysiutekajuce", "mysmackakolac", "mysschovavajuca",
      	        "opicecirkus", "opicevonku", "ovcamala", "ovcamalakaluz", "ovcamalazima", "papagaje",
      	        "papagajotaznik", "pessteniatka", "pessteniatkastyri", "pessteniatkastyrizima", "pessteniatko",
      	        "prasazima", "priroda", "sheep2", "sheepzima", "sliepkydve", "sliepkydvezima",
      	        "sliepkyviacere", "tela", "telazima", "zvierataviacere", "zvieratazima",
      	        "farmarbrat", "farmarzima", "kravahneda", "kravahnedazima", "farmazima", "sheep",
      	        "sheep2", "sheepzima",
      	    "christmas_charm_intro","animals_and_babies_intro","name_for_baby_calf_intro","surprise_for_animals_intro",
      	    "save_dicky_intro","douglas_secret_intro","butsys_love_intro","farmers_simons_birthday_intro",
      	    "dame_lucrecia_intro", "christening_on_the_farm_intro"
        };
        // Pairs with povodneObrazky by index, so both arrays must keep the same order and length.
        String[] nastaveneObrazky = {
      	        "cow", "cow", "cow", "horse", "kacka", "kacka", "kohut", 
      	        "kohut", "kohut", "kravakoza", "macka", "mouse", "mouse", 
      	        "mouse", "mouse", "macka", "mouse",
      	        "opica", "opica", "ovca", "ovca", "ovca", "papagaj", 
      	        "papagaj", "steniatka", "steniatka", "steniatka", "pes", 
      	        "prasa", "les", "ovca", "ovca", "sliepka", "sliepka",
      	        "sliepka", "tela", "tela", "zvierata", "zvierata", 
      	        "farmar", "farmar", "cow", "cow", "sneh", "ovca",
      	        "ovca", "ovca",
      	    "sneh","zvierata","ovca","baby","macka","pes","cow","oslava","opica","zvierata"
        };
        // Matches ignore case, and the loop does not stop early, so the last match wins. For
        // example, "kacky" gives "kacka", and a name not in the list is returned unchanged.
        for (int i =0; i<povodneObrazky.length; i++)
        {
          if (sZviera.equalsIgnoreCase(povodneObrazky[i])){
      	vystupZviera = nastaveneObrazky[i];
          }
        }

        return vystupZviera;
    }
}
