/*
 * Runs a destructible entity whose remaining health in stats[2], measured against the starting
 * value kept in stats[3], chooses its state. takeDamage lowers health and picks a hit state, or at
 * or below zero switches to state 6 and spawns the pieces listed in the spawn tables. updateFrame
 * sends hit states back to a matching idle state through prepareFire and calls fire in state 6.
 * fire damages Game.player and entities from Game.enemyIndices inside the attack box on key
 * frames. Once the animation ends it counts the kill, rolls for drops while health is gone, and
 * sets flag 8192.
 */
package unnamed;

public final class TurretUnit extends GameEntity {
    /**
     * Row i gives the animation for state i; each row holds one entry.
     */
    private static short[][] stateToAnim = new short[][]{{0}, {1}, {2},
            {3}, {4}, {5}, {6}};

    @Override
    public final void resetState() {
        // A new array on each reset, so every other stat starts at 0.
        stats = new short[14];
        // stats[3] keeps the starting health as the maximum for the damage ratio, while stats[2]
        // counts down.
        stats[2] = stats[3] = attrs[15];
        changeState(attrs[7]);
    }

    @Override
    public final void setAngle(short value) {
        // attrs[15] is also the slot resetState reads as starting health, so this value sets
        // health on the next reset.
        attrs[15] = value;
        updateSprite();
    }

    @Override
    public final boolean takeDamage(GameEntity attacker, int bonus) {
        // States 6 and 8 ignore hits and report false; every other state loses attack plus bonus.
        if (attrs[3] != 6 && attrs[3] != 8) {
            addHp(-(attacker.getAttack() + bonus));
            if (stats[2] <= 0) {
                changeState((short) 6);
                short group = attrs[16];
                // Each group member names a pattern by its first value, and each pattern row
                // becomes one spawned entity placed at the piece's offset from this entity's
                // attrs[8] and attrs[9].
                short[][] members = SpawnTables.groups[group];

                spawnLoop:
                for (int m = 0; m < members.length; ++m) {
                    short patternId = members[m][0];
                    short[][] pattern = SpawnTables.patterns[patternId];

                    for (byte p = 0; p < pattern.length; ++p) {
                        short[] piece = pattern[p];
                        short[] spawnData = new short[15];
                        spawnData[2] = attrs[2];
                        spawnData[0] = 13;
                        spawnData[5] = -1;
                        spawnData[6] = piece[1];
                        spawnData[7] = piece[2];
                        spawnData[8] = (short) (piece[9] + attrs[8]);
                        spawnData[9] = (short) (piece[10] + attrs[9]);
                        GameEntity spawned;
                        if ((spawned = Game.spawnEntity(spawnData, true)) == null) {
                            // The first failed spawn ends both loops, so later pieces and members
                            // are skipped.
                            break spawnLoop;
                        }

                        spawned.resetState();
                        spawned.setFlag(16);
                        spawned.setFlag(8);
                        // piece[4] is rescaled from a 360 range to a 256 range before projection;
                        // for example, 90 gives 23040 / 360 = 64. The Y result is then negated.
                        spawned.stats[21] = (short) MathUtil.projectX(piece[5], (piece[4] << 8) / 360);
                        spawned.stats[22] = (short) MathUtil.projectY(piece[5], (piece[4] << 8) / 360);
                        spawned.stats[22] = (short) (-spawned.stats[22]);
                        spawned.stats[23] = piece[7];
                        spawned.stats[24] = piece[8];
                        spawned.stats[25] = attrs[1];
                        spawned.stats[26] = patternId;
                        spawned.stats[27] = piece[6];
                        spawned.stats[28] = piece[11];
                    }
                }
            } else {
                // Picks hit state 1, 3 or 5 by thirds of lost health, using integer division. With
                // maximum 300 and 200 left, 100*3/300 is 1, doubled to 2, plus 1 gives 3; with 50
                // left, 750/300 is 2, giving 5.
                changeState((short) (1 + (stats[3] - stats[2]) * 3 / stats[3] * 2));
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public final boolean updateFrame() {
        if (frozen) {
            return false;
        } else {
            // States 1, 3 and 5 fall through to the shared return after prepareFire, and state 6
            // runs fire each frame.
            switch (attrs[3]) {
                case 1:
                case 3:
                case 5:
                    prepareFire();
                case 2:
                case 4:
                default:
                    return false;
                case 6:
                    fire();
                    return false;
            }
        }
    }

    @Override
    public final void updateSprite() {
        // attrs[3] indexes the 7-row table, so only states 0 to 6 have an animation.
        super.setAnimation(stateToAnim[attrs[3]][0]);
    }

    @Override
    public final boolean canAct() {
        return attrs[3] != 6
                && attrs[3] != 8
                && !hasFlag(8192);
    }

    @Override
    public final byte[][] getCollisionMap() {
        return null;
    }

    @Override
    public final void fire() {
        // Hits land only on a ticked key frame; Game.player gets bonus 100 and a state offset by
        // 23, other entities bonus 200.
        if (frameTicked() && isKeyFrame()) {
            short[] attackBox = getAttackBox();
            if (Game.player != null && !Game.player.hasFlag(8192)
                    && Game.player.canAct() && canHit(Game.player)
                    && MathUtil.intersects(attackBox, Game.player.getBody())) {
                Game.player.facing = directionTo(Game.player.attrs[8], attrs[8]);
                Game.player.changeState((short) (getAttackType() + 23));
                Game.player.takeDamage(this, 100);
            }

            for (int i = 0; i < Game.enemyCount; ++i) {
                GameEntity target;
                if ((target = Game.findEntity(Game.enemyIndices[i])) != null
                        && !target.hasFlag(8192)
                        && target.canAct() && canHit(target)
                        && MathUtil.intersects(attackBox, target.getBody())) {
                    // Enemy targets also change state, offset by 13; TurretUnit targets only turn
                    // and take damage, and other types are left alone.
                    if (target instanceof Enemy) {
                        target.facing = directionTo(target.attrs[8], attrs[8]);
                        target.changeState((short) (getAttackType() + 13));
                        target.takeDamage(this, 200);
                    }

                    if (target instanceof TurretUnit) {
                        target.facing = directionTo(target.attrs[8], attrs[8]);
                        target.takeDamage(this, 200);
                    }
                }
            }
        }

        // Kill counting waits for the animation to end; drops also need health at or below zero.
        if (isAnimationDone()) {
            ++Game.killCount;
            Achievements.checkGroup((byte) 0);

            if (stats[2] <= 0) {
                // Half of the first hero's stats[32] is added to every drop chance.
                int luckBonus = Game.player != null ? Game.player.stats[32] >> 1 : 0;
                GameEntity template;
                Projectile drop;
                // Gear drops are spawned 3 units below the turret. An index of -1 means no drop,
                // and stats[14] tags the drop as gear (2) or item (1).
                if (MathUtil.chance(attrs[18] + luckBonus)) {
                    template = Game.findEntity(Projectile.templateId);
                    if (template instanceof Projectile && (drop = (Projectile) Game.cloneEntity(template, false)) != null && attrs[17] != -1) {
                        drop.setPosition(attrs[8], (short) (attrs[9] + 3));
                        drop.attrs[7] = SkillTables.gearTable[attrs[17]][0];
                        drop.stats[14] = 2;
                        drop.stats[15] = attrs[17];
                        EntityList.spawned.addElement(drop);
                    }
                }

                if (MathUtil.chance(attrs[22] + luckBonus)) {
                    template = Game.findEntity(Projectile.templateId);
                    if (template instanceof Projectile && (drop = (Projectile) Game.cloneEntity(template, false)) != null && attrs[21] != -1) {
                        drop.setPosition(attrs[8], (short) (attrs[9] + 3));
                        drop.attrs[7] = SkillTables.gearTable[attrs[21]][0];
                        drop.stats[14] = 2;
                        drop.stats[15] = attrs[21];
                        EntityList.spawned.addElement(drop);
                    }
                }

                if (attrs[19] != -1 && MathUtil.chance(attrs[20] + luckBonus)) {
                    template = Game.findEntity(Projectile.templateId);
                    if (template instanceof Projectile && (drop = (Projectile) Game.cloneEntity(template, false)) != null) {
                        drop.setPosition(attrs[8], attrs[9]);
                        drop.attrs[7] = SkillTables.itemTable[attrs[19]][0];
                        drop.stats[14] = 1;
                        drop.stats[15] = attrs[19];
                        EntityList.spawned.addElement(drop);
                    }
                }

                // attrs[25] is the number of explosions to spawn, all at the turret's position.
                if (attrs[25] != 0 && MathUtil.chance(attrs[26] + luckBonus)) {
                    for (int i = 0; i < attrs[25]; ++i) {
                        GameEntity effectTemplate = Game.findEntity(Projectile.explosionTemplateId);
                        Explosion explosion;
                        if (effectTemplate instanceof Explosion && (explosion = (Explosion) Game.cloneEntity(effectTemplate, false)) != null) {
                            explosion.setPosition(attrs[8], attrs[9]);
                            EntityList.spawned.addElement(explosion);
                        }
                    }
                }
            }
        }

        // Clearing flags 16 and 8 and setting 8192 makes canAct false and excludes this entity
        // from later hit checks.
        if (isAnimationDone()) {
            clearFlag(16);
            clearFlag(8);
            setFlag(8192);
        }

    }

    @Override
    public final void onIdle() {
    }

    @Override
    public final void saveState() {
        // Keeps the group id in attrs[16], the slot takeDamage uses to choose which pieces to
        // spawn.
        attrs[16] = groupId;
    }

    @Override
    public final void prepareFire() {
        // Once the hit animation ends, returns to idle state 0, 2 or 4, one less than the matching
        // hit state from takeDamage, or goes to state 8 when health is gone.
        if (isAnimationDone()) {
            if (stats[2] <= 0) {
                changeState((short) 8);
            } else {
                changeState((short) ((stats[3] - stats[2]) * 3 / stats[3] * 2));
            }
        }

    }


}
