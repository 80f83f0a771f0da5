/*
 * Holds the Sokoban puzzle maps as an ordered list of text grids, each level a String array of
 * rows read top to bottom. One static initializer per level fills the list when the class first
 * loads, so each block's position sets its index: the block marked Level 1 lands at index 0 and
 * Level 28 at index 27. SokobanMain.NewLevel walks this list by index and wraps to 0 past the end.
 * Adding, removing or reordering blocks therefore shifts which map a stored level index opens.
 */
package bradezo.christmas.pack;

import java.util.ArrayList;
import java.util.List;

public class SokobanLevels {

	/**
	 * The reference is final but the list is an ordinary mutable ArrayList whose contents and
	 * order here come from the static blocks below. Its size is the level count that NewLevel
	 * compares against, which is 28 with the blocks shown.
	 */
	public final static List<String[]> levels_map = new ArrayList<String[]>();

	// Level 1
	static {
		// Rows use the common Sokoban text notation: '#' wall, '@' player, '$' box, '.' target and
		// space floor. This first board is a single corridor where two pushes to the right move
		// the box from column 2 to the target at column 4.
		levels_map.add(new String[]{
				"######",
				"#@$ .#",
				"######"
		});
	}

	// Level 2
	static {
		// This board has two boxes and two targets. One open row separates the box row from the
		// target row, so each box needs two pushes up.
		levels_map.add(new String[]{
				"######",
				"# .. #",
				"#    #",
				"# $$ #",
				"# @  #",
				"######"
		});
	}

	// Level 3
	static {
		// '+' first appears here; in the common notation it is the player standing on a target.
		// The apostrophes sit outside the outer wall and pad the corners, so every row of this map
		// is six characters wide.
		levels_map.add(new String[]{
				"'#####",
				"'#+  #",
				"###  #",
				"#  $ #",
				"#   ##",
				"#####'"
		});
	}

	// Level 4
	static {
		levels_map.add(new String[]{
				"######'",
				"#.#@ ##",
				"#     #",
				"# $#  #",
				"#  #  #",
				"#######"
		});
	}

	// Level 5
	static {
		levels_map.add(new String[]{
				"''#####",
				"###   #",
				"#  @  #",
				"#   ###",
				"### $ #",
				"'#.   #",
				"'######"
		});
	}

	// Level 6
	static {
		levels_map.add(new String[]{
				"#######",
				"#    .#",
				"# @ $ #",
				"## ####",
				"#     #",
				"#     #",
				"####  #",
				"'''####"
		});
	}

	// Level 7
	static {
		levels_map.add(new String[]{
				"''######",
				"''#  + #",
				"###  $ #",
				"#  # ###",
				"#  #   #",
				"#      #",
				"##  #  #",
				"'#######"
		});
	}

	// Level 8
	static {
		levels_map.add(new String[]{
				"''######",
				"''#  . #",
				"''# $#@#",
				"''## ###",
				"####   #",
				"#      #",
				"#   #  #",
				"########"
		});
	}

	// Level 9
	static {
		levels_map.add(new String[]{
				"#####'",
				"#. @#'",
				"##$ #'",
				"#  ###",
				"#    #",
				"##   #",
				"'#####"
		});
	}

	// Level 10
	static {
		levels_map.add(new String[]{
				"''#####",
				"###   #",
				"#.#   #",
				"# #  ##",
				"# #@ #'",
				"#   $#'",
				"#    #'",
				"######'"
		});
	}

	// Level 11
	static {
		levels_map.add(new String[]{
				"######''",
				"#  #.###",
				"#  # @ #",
				"#  #   #",
				"##  $  #",
				"#   #  #",
				"#   ####",
				"#####'''"
		});
	}

	// Level 12
	static {
		levels_map.add(new String[]{
				"'#######'",
				"##  #  ##",
				"# $     #",
				"# +###  #",
				"###### ##",
				"#   ##  #",
				"#       #",
				"#####  ##",
				"''''####'"
		});
	}

	// Level 13
	static {
		levels_map.add(new String[]{
				"##########",
				"#  .     #",
				"# $      #",
				"####### ##",
				"#   # # ##",
				"#   ### @#",
				"##       #",
				"'#  ##  ##",
				"'########'"
		});
	}

	// Level 14
	static {
		levels_map.add(new String[]{
				"''######''",
				"''#.   ###",
				"#####    #",
				"#@  # #  #",
				"#        #",
				"#  # #   #",
				"####   $ #",
				"'''#  ####",
				"'''####'''"
		});
	}

	// Level 15
	static {
		levels_map.add(new String[]{
				"''''''###'",
				"#######.#'",
				"#  ##   ##",
				"#  # @   #",
				"#      # #",
				"##    #  #",
				"##  # $  #",
				"#  ###   #",
				"#       ##",
				"##  #   #'",
				"'########'"
		});
	}

	// Level 16
	static {
		levels_map.add(new String[]{
				"''''######",
				"''''# .  #",
				"''''#$#  #",
				"'####    #",
				"##  #    #",
				"#   #   ##",
				"#      ###",
				"######   #",
				"'''#   @ #",
				"'''#   ###",
				"'''#####''"
		});
	}

	// Level 17
	static {
		levels_map.add(new String[]{
				"'######''",
				"'#.  @###",
				"'###    #",
				"'''#    #",
				"##### # #",
				"#   #   #",
				"#    $ ##",
				"######  #",
				"'''''#  #",
				"'''''#  #",
				"'''''####"
		});
	}

	// Level 18
	static {
		levels_map.add(new String[]{
				"######",
				"# @  #",
				"#  $ #",
				"### $#",
				"#.  .#",
				"######"
		});
	}

	// Level 19
	static {
		levels_map.add(new String[]{
				"#######",
				"#. #  #",
				"#  #  #",
				"#@$   #",
				"#. $ ##",
				"######'"
		});
	}

	// Level 20
	static {
		levels_map.add(new String[]{
				"######'",
				"#. . #'",
				"#  #$##",
				"#     #",
				"#  #$@#",
				"#  #  #",
				"#######"
		});
	}

	// Level 21
	static {
		levels_map.add(new String[]{
				"''#####",
				"'##  .#",
				"'#  + #",
				"##$   #",
				"#  $###",
				"# #  #'",
				"#    #'",
				"######'"
		});
	}

	// Level 22
	static {
		levels_map.add(new String[]{
				"'#######",
				"'#  # @#",
				"##  # .#",
				"#   $  #",
				"#  #$  #",
				"#  # . #",
				"########"
		});
	}

	// Level 23
	static {
		levels_map.add(new String[]{
				"'####''''",
				"'#  ####'",
				"'# $#  #'",
				"##     ##",
				"#  $# . #",
				"#.  #   #",
				"##@###  #",
				"'###'####"
		});
	}

	// Level 24
	static {
		levels_map.add(new String[]{
				"''#######",
				"'##   #.#",
				"'# $ @# #",
				"'#  ##  #",
				"###     #",
				"#    ## #",
				"#  $   .#",
				"#########"
		});
	}

	// Level 25
	static {
		levels_map.add(new String[]{
				"######'''",
				"#.   ###'",
				"##     ##",
				"'##    .#",
				"'####  $#",
				"##  ##  #",
				"# $     #",
				"#  ##  ##",
				"#@ #####'",
				"####'''''"
		});
	}

	// Level 26
	static {
		levels_map.add(new String[]{
				"'''''####'",
				"######  #'",
				"#       #'",
				"#  #### #'",
				"##$  ## #'",
				"'#    $@##",
				"'## .#   #",
				"''##.#   #",
				"'''#######"
		});
	}

	// Level 27
	static {
		levels_map.add(new String[]{
				"####'''####",
				"#  ##### .#",
				"#     ##  #",
				"#     #   #",
				"#### ##   #",
				"'# $$#### #",
				"'#        #",
				"'#  @    .#",
				"'##########"
		});
	}

	// Level 28
	static {
		// This is the last block, so this map sits at index 27. When a player finishes it,
		// NewLevel sends them back to index 0.
		levels_map.add(new String[]{
				"####'''''''",
				"#  ########",
				"#         #",
				"#    # #  #",
				"###      ##",
				"#  #     #'",
				"#+  ##  $#'",
				"#   ###  #'",
				"##  $    #'",
				"'# .###  #'",
				"'#### ####'"
		});
	}
}
