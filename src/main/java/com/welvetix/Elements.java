package com.welvetix;

import android.graphics.Bitmap;

/**
 * One picture of the wallpaper: where it starts and is, how it moves, and how its alpha, scale
 * and rotation change. The engine redraws every 20 ms, so a time in ms sets a step a frame.
 */
public class Elements {

	Bitmap b;
	float x, y, startX, startY;
	boolean kretanje, randomNastavak, bioNaEkranu, startBioNaEkranu;
	int ugao, brzina;
	boolean alfaF, alfaTag;
	int alfa, startAlfa, brzinaAlfa, alfaType;
	boolean scaleF, scaleTag;
	float scale, startScale, brzinaScale;
	int scaleType;
	boolean rotacijaF, smerRotacijePozitivan;
	float rotacija, startRotacija, brzinaRotacije;
	// Timed jumps to a random spot (update); nothing turns them on.
	boolean vremenskaPromena;
	int vremenskiPeriod, brzinaVremenskePromene;

	Elements(Bitmap b) {
		this.b = b;
	}

	void randomNastavak(boolean randomNastavak) {
		this.randomNastavak = randomNastavak;
	}

	// ugao in degrees, brzina in pixels a frame.
	void kretanje(boolean kretanje, int ugao, int brzina, int startX, int startY, boolean bioNaEkranu) {
		this.kretanje = kretanje;
		this.ugao = ugao;
		this.brzina = brzina;
		x = this.startX = startX;
		y = this.startY = startY;
		this.bioNaEkranu = startBioNaEkranu = bioNaEkranu;
	}

	// Fades from startAlfa to 0 in ms.
	void alfa(boolean alfaF, int ms, int startAlfa, int alfaType) {
		this.alfaF = alfaF;
		alfa = this.startAlfa = startAlfa;
		brzinaAlfa = startAlfa * 20 / ms;
		this.alfaType = alfaType;
	}

	// Grows from 0 to 1 in ms.
	void scale(boolean scaleF, int ms, float startScale, int scaleType) {
		this.scaleF = scaleF;
		scale = this.startScale = startScale;
		brzinaScale = 20f / ms;
		this.scaleType = scaleType;
	}

	// Turns 360 degrees in ms.
	void rotacija(boolean rotacijaF, int ms, int startRotacija, boolean smerRotacijePozitivan) {
		this.rotacijaF = rotacijaF;
		rotacija = this.startRotacija = startRotacija;
		brzinaRotacije = 360f * 20 / ms;
		this.smerRotacijePozitivan = smerRotacijePozitivan;
	}
}
